/*
 * Builds a User for authentication from the user table: only records in ENABLE status count, the
 * first of them is used, and its stored password and roles are decrypted with UserCipher keyed by
 * that record's username.
 */
package com.quanovio.atp.auth.security;

import com.quanovio.atp.auth.mapper.AbilityUserMapper;
import com.quanovio.atp.auth.model.po.AbilityUserPo;
import com.quanovio.atp.base.constant.ConstantBase;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

/**
 * 获取用户信息
 */
@Repository
public class UserRepository {

    private static final Logger log = LoggerFactory.getLogger(UserRepository.class);

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Value("${ability.auth.admin.account:}")
    private String adminAccount;

    @Resource
    private AbilityUserMapper abilityUserMapper;

    @Autowired
    private UserCipher userCipher;

    public Optional<User> findByUsername(String username) {
        // A username with no ENABLE record yields an empty Optional, which the login service turns
        // into a not-found error.
        List<AbilityUserPo> userPos = abilityUserMapper.selectByUsername(username).stream().filter(abilityUser -> Objects.equals(ConstantBase.UserStatus.ENABLE, abilityUser.getUserStatus())).collect(Collectors.toList());

        if(CollectionUtils.isEmpty(userPos)){
            return Optional.empty();
        }

        User user = new User();
        user.setUsername(userPos.get(0).getUsername());
        // 保存的是 BCrypt 哈希；早先保存的 MD5 摘要在此编码
        String password = userCipher.decryption(userPos.get(0).getUsername(), userPos.get(0).getPassword());
        // Values with the "$2" prefix pass through unchanged; any other value is encoded on every
        // call, and the result is only returned, never written back.
        user.setPassword(password.startsWith("$2") ? password : passwordEncoder.encode(password));
        // Roles are stored encrypted as one comma-separated string, so "ADMIN,USER" becomes a
        // two-element list.
        user.setRoles(Arrays.asList(userCipher.decryption(userPos.get(0).getUsername(), userPos.get(0).getRoles()).split(",")));

        return Optional.of(user);
    }
}
