/*
 * Manages stored user accounts through the mapper: paged listing, creation, logical deletion,
 * locking, unlocking, and password change and reset. Passwords are stored as the MD5 hex of the
 * plain text, hashed by the PasswordEncoder, then encrypted by UserCipher with the username as
 * first argument; roles are encrypted the same way without hashing. Because that username is
 * passed on every encrypt and decrypt, a stored value is read back with the username of its row.
 * Every method shares the integer status column: 1 enabled, 2 locked, 3 deleted. Each public
 * method catches exceptions and returns them as an RspBO error carrying the message.
 */
package com.quanovio.atp.auth.service.impl;

import cn.hutool.crypto.digest.MD5;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.quanovio.atp.auth.mapper.AbilityUserMapper;
import com.quanovio.atp.auth.model.bo.req.UserAddReqBo;
import com.quanovio.atp.auth.model.bo.req.UserChangePwdReqBo;
import com.quanovio.atp.auth.model.bo.req.UserQueryReqBo;
import com.quanovio.atp.auth.model.bo.req.UserResetPwdReqBo;
import com.quanovio.atp.auth.model.bo.rsp.UserPageRspBo;
import com.quanovio.atp.auth.model.bo.rsp.UserRspBo;
import com.quanovio.atp.auth.model.po.AbilityUserPo;
import com.quanovio.atp.auth.security.UserCipher;
import com.quanovio.atp.auth.service.AbilityUserManagementService;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 用户管理服务实现
 */
@Service
public class AbilityUserManagementServiceImpl implements AbilityUserManagementService {

    private static final Logger log = LoggerFactory.getLogger(AbilityUserManagementServiceImpl.class);

    /**
     * 用户状态常量
     */
    private static final int STATUS_ENABLED = 1;
    private static final int STATUS_LOCKED = 2;
    /**
     * Deletion only sets this status and keeps the row, so selectByUsername can still return it;
     * addUser removes such rows physically before reusing their name.
     */
    private static final int STATUS_DELETED = 3;

    @Resource
    private AbilityUserMapper abilityUserMapper;

    @Autowired
    private UserCipher userCipher;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Override
    public RspBO<UserPageRspBo> queryUserList(UserQueryReqBo req) {
        // PageHelper.startPage applies to the next query on this thread, so nothing may run
        // between it and selectUserPage; PageInfo then reads the total, e.g. pageNum 2, pageSize
        // 10 and 35 matches returns rows 11 to 20 with total 35.
        try {
            // 1. 使用PageHelper进行分页
            PageHelper.startPage(req.getPageNum(), req.getPageSize());

            // 2. 按用户名和状态查询
            List<AbilityUserPo> list = abilityUserMapper.selectUserPage(
                    req.getUsername(), req.getUserStatus());

            // 3. 获取分页信息
            PageInfo<AbilityUserPo> pageInfo = new PageInfo<>(list);

            // 4. 转换 PO -> BO，角色字段解密
            List<UserRspBo> rspList = list.stream().map(po -> {
                UserRspBo bo = UserRspBo.builder()
                        .userId(po.getUserId())
                        .username(po.getUsername())
                        .userStatus(po.getUserStatus())
                        .lastLoginIp(po.getLastLoginIp())
                        .lastLoginTime(po.getLastLoginTime())
                        .updateTime(po.getUpdateTime())
                        .build();
                // 使用UserCipher解密角色字段，失败时保留原值
                try {
                    // Null or empty roles are left unset on the result; if decryption throws, the
                    // stored value is returned unchanged so one unreadable row does not fail the
                    // whole page.
                    if (!StringUtils.isEmpty(po.getRoles())) {
                        bo.setRoles(userCipher.decryption(po.getUsername(), po.getRoles()));
                    }
                } catch (Exception e) {
                    log.warn("解密用户[{}]角色失败: {}", po.getUsername(), e.getMessage());
                    bo.setRoles(po.getRoles());
                }
                return bo;
            }).collect(Collectors.toList());

            UserPageRspBo rspBo = UserPageRspBo.builder()
                    .total(pageInfo.getTotal())
                    .list(rspList)
                    .build();

            return RspBO.success(rspBo);
        } catch (Exception e) {
            log.error("查询用户列表异常", e);
            return RspBO.error("查询用户列表失败：" + e.getMessage());
        }
    }

    @Override
    public RspBO<String> addUser(UserAddReqBo req) {
        try {
            // 1. 检查用户名是否已存在（排除已删除状态的用户）
            List<AbilityUserPo> existUsers = abilityUserMapper.selectByUsername(req.getUsername());
            // A name is taken only if some row with it has a non-null status other than 3; rows
            // with null status or status 3 do not block, and all of them are then physically
            // deleted before the insert.
            if (!CollectionUtils.isEmpty(existUsers)) {
                // 检查是否有非删除状态的用户
                boolean hasActive = existUsers.stream()
                        .anyMatch(u -> u.getUserStatus() != null && u.getUserStatus() != STATUS_DELETED);
                if (hasActive) {
                    return RspBO.error("用户名已存在！");
                }
                // 物理删除同名的历史用户记录
                List<String> existIds = existUsers.stream()
                        .map(AbilityUserPo::getUserId)
                        .collect(Collectors.toList());
                abilityUserMapper.deleteByPrimaryKeyIn(existIds);
                log.info("新增用户[{}]：已删除{}条已删除状态的历史用户", req.getUsername(), existIds.size());
            }

            // 2. 构建新增实体
            String userId = UUID.randomUUID().toString().replace("-", "");
            Date now = new Date();
            AbilityUserPo po = new AbilityUserPo();
            po.setUserId(userId);
            po.setUsername(req.getUsername());
            // 密码取MD5摘要，加盐哈希后结合用户名加密
            po.setPassword(userCipher.encryption(req.getUsername(), passwordEncoder.encode(MD5.create().digestHex(req.getPassword()))));
            // 角色字段结合用户名加密
            po.setRoles(userCipher.encryption(req.getUsername(), req.getRoles()));
            po.setUserStatus(STATUS_ENABLED);
            po.setUpdateTime(now);

            abilityUserMapper.insertSelective(po);
            return RspBO.success("新增用户成功");
        } catch (Exception e) {
            log.error("新增用户异常", e);
            return RspBO.error("新增用户失败：" + e.getMessage());
        }
    }

    @Override
    public RspBO<String> deleteUser(String userId) {
        try {
            if (StringUtils.isEmpty(userId)) {
                return RspBO.error("用户ID不能为空");
            }
            // 校验：不允许删除当前登录用户
            String currentUser = getCurrentUsername();
            // The first row found for the logged-in name is used; if no one is logged in or the
            // name matches no row, the self-delete check is skipped.
            AbilityUserPo currentUserPo = findUserByUsername(currentUser);
            if (currentUserPo != null && userId.equals(currentUserPo.getUserId())) {
                return RspBO.error("不能删除当前登录用户");
            }
            // 查询用户是否存在
            AbilityUserPo po = abilityUserMapper.selectByPrimaryKey(userId);
            if (po == null) {
                return RspBO.error("用户不存在");
            }
            // 逻辑删除：状态改为3（已删除）
            AbilityUserPo updatePo = new AbilityUserPo();
            updatePo.setUserId(userId);
            updatePo.setUserStatus(STATUS_DELETED);
            updatePo.setUpdateTime(new Date());
            abilityUserMapper.updateByPrimaryKeySelective(updatePo);

            return RspBO.success("删除用户成功");
        } catch (Exception e) {
            log.error("删除用户异常", e);
            return RspBO.error("删除用户失败：" + e.getMessage());
        }
    }

    @Override
    public RspBO<String> lockUser(String userId) {
        // Lock and unlock differ only in the target status and share the same existence and
        // deleted-state check.
        return updateUserStatus(userId, STATUS_LOCKED, "锁定");
    }

    @Override
    public RspBO<String> unlockUser(String userId) {
        return updateUserStatus(userId, STATUS_ENABLED, "解锁");
    }

    @Override
    public RspBO<String> changePassword(UserChangePwdReqBo req) {
        try {
            AbilityUserPo po = abilityUserMapper.selectByPrimaryKey(req.getUserId());
            if (po == null) {
                return RspBO.error("用户不存在");
            }
            // 解密数据库中的旧密码
            String decryptedOldPwd;
            // A password that cannot be decrypted with this row's username is rejected before any
            // comparison.
            try {
                decryptedOldPwd = userCipher.decryption(po.getUsername(), po.getPassword());
            } catch (Exception e) {
                log.error("解密用户[{}]旧密码失败", po.getUsername(), e);
                return RspBO.error("旧密码解密失败");
            }

            // 比对旧密码（早先保存的是MD5摘要本身）
            String oldPwd = MD5.create().digestHex(req.getOldPassword());
            // Two stored forms pass: a decrypted value equal to the MD5 hex itself, or a
            // PasswordEncoder hash matching that hex; the new password is always written in the
            // hashed form.
            if (!decryptedOldPwd.equals(oldPwd) && !passwordEncoder.matches(oldPwd, decryptedOldPwd)) {
                return RspBO.error("旧密码不正确");
            }

            // 新密码加密并更新
            AbilityUserPo updatePo = new AbilityUserPo();
            updatePo.setUserId(req.getUserId());
            // Encryption uses the username from the loaded row, matching what later decryption
            // will pass.
            updatePo.setPassword(userCipher.encryption(po.getUsername(), passwordEncoder.encode(MD5.create().digestHex(req.getNewPassword()))));
            updatePo.setUpdateTime(new Date());
            abilityUserMapper.updateByPrimaryKeySelective(updatePo);

            return RspBO.success("修改密码成功");
        } catch (Exception e) {
            log.error("修改密码异常", e);
            return RspBO.error("修改密码失败：" + e.getMessage());
        }
    }

    @Override
    public RspBO<String> resetPassword(UserResetPwdReqBo req) {
        try {
            // No old password is checked here; the user only has to exist.
            AbilityUserPo po = abilityUserMapper.selectByPrimaryKey(req.getUserId());
            if (po == null) {
                return RspBO.error("用户不存在");
            }
            // 重置密码直接哈希并加密新密码存入
            AbilityUserPo updatePo = new AbilityUserPo();
            updatePo.setUserId(req.getUserId());
            updatePo.setPassword(userCipher.encryption(po.getUsername(), passwordEncoder.encode(MD5.create().digestHex(req.getNewPassword()))));
            updatePo.setUpdateTime(new Date());
            abilityUserMapper.updateByPrimaryKeySelective(updatePo);

            return RspBO.success("重置密码成功");
        } catch (Exception e) {
            log.error("重置密码异常", e);
            return RspBO.error("重置密码失败：" + e.getMessage());
        }
    }

    // ==================== 私有方法 ====================

    /**
     * 更新用户状态（锁定/解锁通用）
     *
     * @param userId    用户ID
     * @param newStatus 新状态
     * @param actionName 操作名称（用于日志和提示）
     * @return 操作结果
     */
    private RspBO<String> updateUserStatus(String userId, int newStatus, String actionName) {
        try {
            if (StringUtils.isEmpty(userId)) {
                return RspBO.error("用户ID不能为空");
            }
            AbilityUserPo po = abilityUserMapper.selectByPrimaryKey(userId);
            // 已删除的用户不再锁定或解锁
            if (po == null || Objects.equals(po.getUserStatus(), STATUS_DELETED)) {
                return RspBO.error("用户不存在");
            }
            AbilityUserPo updatePo = new AbilityUserPo();
            updatePo.setUserId(userId);
            updatePo.setUserStatus(newStatus);
            updatePo.setUpdateTime(new Date());
            abilityUserMapper.updateByPrimaryKeySelective(updatePo);
            return RspBO.success(actionName + "用户成功");
        } catch (Exception e) {
            log.error("{}用户异常", actionName, e);
            return RspBO.error(actionName + "用户失败：" + e.getMessage());
        }
    }

    /**
     * 获取当前登录用户名
     *
     * @return 当前登录用户名
     */
    private String getCurrentUsername() {
        // Any failure, such as no authentication in the context, yields null, which makes
        // deleteUser skip its self-delete check.
        try {
            Object principal = SecurityContextHolder.getContext()
                    .getAuthentication().getPrincipal();
            if (principal instanceof User) {
                return ((User) principal).getUsername();
            }
            // Principals that are not Spring Security User objects fall back to their toString
            // value.
            return principal != null ? principal.toString() : null;
        } catch (Exception e) {
            log.warn("获取当前登录用户失败", e);
            return null;
        }
    }

    /**
     * 根据用户名查询用户
     *
     * @param username 用户名
     * @return 用户PO对象（不存在返回null）
     */
    private AbilityUserPo findUserByUsername(String username) {
        if (StringUtils.isEmpty(username)) {
            return null;
        }
        List<AbilityUserPo> list = abilityUserMapper.selectByUsername(username);
        // Only the first matching row is returned, which may be a row in status 3.
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }
}
