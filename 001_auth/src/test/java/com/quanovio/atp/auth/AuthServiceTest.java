/*
 * Drives the auth service through MockMvc for login, token checks, lock-out and logout, and calls
 * the management service bean directly for users and passwords, checking stored rows through the
 * mapper and the cache. Every test except the admin logins makes its own user under a name with a
 * time suffix, so runs never clash over existing rows. The helpers build the MD5 login body, pull
 * data.token from the reply and send it in the configured header. An AfterEach hook clears
 * whatever Authentication a test put on the thread by hand.
 */
package com.quanovio.atp.auth;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.auth.config.AbilityJwtProperties;
import com.quanovio.atp.auth.jwt.JwtTokenProvider;
import com.quanovio.atp.auth.mapper.AbilityUserMapper;
import com.quanovio.atp.auth.model.bo.req.UserAddReqBo;
import com.quanovio.atp.auth.model.bo.req.UserChangePwdReqBo;
import com.quanovio.atp.auth.model.bo.req.UserQueryReqBo;
import com.quanovio.atp.auth.model.bo.req.UserResetPwdReqBo;
import com.quanovio.atp.auth.model.bo.rsp.UserPageRspBo;
import com.quanovio.atp.auth.model.po.AbilityUserPo;
import com.quanovio.atp.auth.security.UserCipher;
import com.quanovio.atp.auth.service.AbilityUserManagementService;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.portalcommon.model.bo.RspBO;

import cn.hutool.crypto.CryptoException;
import cn.hutool.crypto.SmUtil;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.DigestUtils;

/**
 * The service in its Spring context on the MariaDB and Redis that scripts/services.sh starts.
 */
@SpringBootTest
@AutoConfigureMockMvc
class AuthServiceTest {

    /**
     * Password of the seeded admin account, whose primary key is also admin; every admin login
     * here relies on it.
     */
    private static final String ADMIN_PASSWORD = "Admin@123";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private AbilityJwtProperties jwtProperties;
    @Autowired
    private JwtTokenProvider jwtTokenProvider;
    @Autowired
    private AbilityUserManagementService users;
    @Autowired
    private AbilityUserMapper abilityUserMapper;
    @Autowired
    private CacheClient cacheClient;
    @Autowired
    private UserCipher userCipher;

    /**
     * Some tests set an Authentication on the thread directly, and without this the next test
     * would run as that user.
     */
    @AfterEach
    void clearSecurityContext() {
        SecurityContextHolder.clearContext();
    }

    /**
     * Mirrors the client: the login body carries the lowercase hex MD5 of the password, never the
     * password itself.
     */
    private static String md5(String password) {
        return DigestUtils.md5DigestAsHex(password.getBytes(StandardCharsets.UTF_8));
    }

    private MockHttpServletResponse login(String username, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("password", md5(password));
        return mvc.perform(post("/auth/login").contentType("application/json").content(body.toJSONString()))
                .andReturn().getResponse();
    }

    /**
     * Fails with the response body as the message when the status is not 200, then reads
     * data.token.
     */
    private String token(String username, String password) throws Exception {
        MockHttpServletResponse response = login(username, password);
        assertThat(response.getStatus()).as(response.getContentAsString(StandardCharsets.UTF_8)).isEqualTo(200);
        return JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8)).getJSONObject("data").getString("token");
    }

    /**
     * A null token sends no header at all, which the filter sees as null rather than as a bad
     * token.
     */
    private MockHttpServletResponse call(String path, String token) throws Exception {
        return mvc.perform(token == null ? get(path) : get(path).header(jwtProperties.getHeadTokenKey(), token))
                .andReturn().getResponse();
    }

    /** Adds a user with a fresh name and gives its id. */
    private String addUser(String username, String password, String roles) {
        // Goes through the service bean, so no HTTP security applies; code "0" marks success, and
        // the id is then read back by username.
        RspBO<String> added = users.addUser(UserAddReqBo.builder().username(username).password(password).roles(roles).build());
        assertThat(added.getCode()).as(added.getMessage()).isEqualTo("0");
        return abilityUserMapper.selectByUsername(username).get(0).getUserId();
    }

    /**
     * Rows persist in the database between runs, so a fixed name would soon hit the
     * duplicate-username refusal.
     */
    private static String newName(String prefix) {
        return prefix + System.nanoTime();
    }

    @Test
    void loginGivesTokenThatOpensGuardedPathsAndRecordsTheLogin() throws Exception {
        // One second back gives slack for a stored time kept only to whole seconds.
        Date before = new Date(System.currentTimeMillis() - 1000);
        MockHttpServletResponse response = login("admin", ADMIN_PASSWORD);
        JSONObject data = JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8)).getJSONObject("data");
        // Login echoes both configured header names, so clients learn where to send the token.
        assertThat(data.getString("headTokenKey")).isEqualTo(jwtProperties.getHeadTokenKey());
        assertThat(data.getString("headAuthorizationKey")).isEqualTo(jwtProperties.getHeadAuthorizationKey());

        // No route is mapped there: passing SecurityConfig's rule ends in 404, not 403.
        assertThat(call("/sys/anything", data.getString("token")).getStatus()).isEqualTo(404);
        AbilityUserPo admin = abilityUserMapper.selectByPrimaryKey("admin");
        assertThat(admin.getLastLoginIp()).isEqualTo("127.0.0.1");
        assertThat(admin.getLastLoginTime()).isAfter(before);
    }

    @Test
    void missingRoleAndMissingBadOrExpiredTokensAreRefused() throws Exception {
        String name = newName("mock");
        addUser(name, "pw", "MOCK");
        String token = token(name, "pw");
        // A signed-in user without the needed role gets 403 with a JSON body whose code is "1".
        MockHttpServletResponse denied = call("/sys/anything", token);
        assertThat(denied.getStatus()).isEqualTo(403);
        JSONObject deniedBody = JSON.parseObject(denied.getContentAsString(StandardCharsets.UTF_8));
        assertThat(deniedBody.getString("code")).isEqualTo("1");
        assertThat(deniedBody.getString("message")).isEqualTo("资源无权限访问！");
        // The MOCK role reaches /mock paths (404, nothing mapped) but not /sys ones.
        assertThat(call("/mock/anything", token).getStatus()).isEqualTo(404);

        // With no header the context stays empty, and the access rule answers 403 rather than 401.
        assertThat(call("/sys/anything", null).getStatus()).isEqualTo(403);
        // One extra character breaks the signature, validateToken throws, and the filter clears
        // the context.
        assertThat(call("/sys/anything", token + "x").getStatus()).isEqualTo(403);
        // Signed with the real key and planted in the cache, so only the expiry check can refuse
        // this token.
        String expired = Jwts.builder().setSubject("admin").claim("roles", Collections.singletonList("ADMIN"))
                .setExpiration(new Date(System.currentTimeMillis() - 1000))
                .signWith(Keys.hmacShaKeyFor(jwtProperties.getSecretKey().getBytes(StandardCharsets.UTF_8)))
                .compact();
        cacheClient.set(expired, "admin", 60);
        assertThat(call("/sys/anything", expired).getStatus()).isEqualTo(403);
    }

    @Test
    void failedLoginsCountDownThenLockTheAccount() throws Exception {
        String name = newName("lock");
        addUser(name, "right", "ADMIN");
        MockHttpServletResponse first = login(name, "wrong");
        assertThat(first.getStatus()).isEqualTo(401);
        assertThat(first.getContentAsString(StandardCharsets.UTF_8)).contains("还有4次尝试");
        // Five wrong passwords in a row lock the account: the first reports 4 tries left, this
        // loop sees 3, 2 and 1, and the fifth gets 502.
        for (int left = 3; left >= 1; left--) {
            assertThat(login(name, "wrong").getContentAsString(StandardCharsets.UTF_8)).contains(left + "次登录失败后锁定30分钟");
        }
        MockHttpServletResponse locked = login(name, "wrong");
        assertThat(locked.getStatus()).isEqualTo(502);
        assertThat(locked.getContentAsString(StandardCharsets.UTF_8)).contains("30分钟后重试");

        // Once locked, even the right password is refused with the remaining wait.
        MockHttpServletResponse refused = login(name, "right");
        assertThat(refused.getStatus()).isEqualTo(502);
        // 29 is allowed as well as 30 because seconds may pass between the lock and this call.
        assertThat(refused.getContentAsString(StandardCharsets.UTF_8)).containsPattern("登录限制,(29|30)分\\d+秒后进行重试");
    }

    @Test
    void logoutClosesTheToken() throws Exception {
        String token = token("admin", ADMIN_PASSWORD);
        // A cache entry that is no token, such as a lock-out, stays.
        String lockout = newName("atp-baddie-auth-someone");
        cacheClient.set(lockout, "{}", 60);
        // The reply is ignored; only whether the entry survives matters.
        mvc.perform(post("/auth/logout").header(jwtProperties.getHeadTokenKey(), token)
                .contentType("application/json").content("{\"token\":\"" + lockout + "\"}"));
        assertThat(cacheClient.get(lockout)).isNotNull();

        JSONObject body = new JSONObject();
        body.put("token", token);
        MockHttpServletResponse response = mvc.perform(post("/auth/logout").header(jwtProperties.getHeadTokenKey(), token)
                .contentType("application/json").content(body.toJSONString())).andReturn().getResponse();
        assertThat(response.getStatus()).isEqualTo(200);
        // After logout the signature is still valid, but the missing cache entry makes the filter
        // refuse it.
        assertThat(call("/sys/anything", token).getStatus()).isEqualTo(403);
    }

    @Test
    void usersAreListedAddedLockedAndDeleted() throws Exception {
        String name = newName("managed");
        String userId = addUser(name, "pw", "ABILITY");
        // A second add with the same name is refused whatever the password and roles.
        assertThat(users.addUser(UserAddReqBo.builder().username(name).password("x").roles("ADMIN").build()).getMessage())
                .isEqualTo("用户名已存在！");

        // The name filter matches our unique name only, so total is exactly 1.
        UserPageRspBo page = users.queryUserList(UserQueryReqBo.builder().username(name).build()).getData();
        assertThat(page.getTotal()).isEqualTo(1);
        assertThat(page.getList().get(0).getRoles()).isEqualTo("ABILITY");
        // Filtering on status 2 excludes the newly added, enabled user.
        assertThat(users.queryUserList(UserQueryReqBo.builder().username(name).userStatus(2).build()).getData().getTotal())
                .isZero();
        // pageSize 1 caps the list at one entry whatever total is.
        assertThat(users.queryUserList(UserQueryReqBo.builder().pageSize(1).build()).getData().getList()).hasSize(1);
        // The name alone, sixteen characters or more, is no key to what is stored.
        AbilityUserPo stored = abilityUserMapper.selectByPrimaryKey(userId);
        String byName = null;
        try {
            // SM4 takes a 16-byte key, so the name is cut to 16 characters; either decryption
            // fails or it yields something other than the role.
            byName = SmUtil.sm4(StringUtils.left(name, 16).getBytes(StandardCharsets.UTF_8)).decryptStr(stored.getRoles());
        } catch (CryptoException e) {
            // a wrong key mostly fails on the padding
        }
        assertThat(byName).isNotEqualTo("ABILITY");

        // A locked user gets 401 at login, and unlocking restores it.
        assertThat(users.lockUser(userId).getCode()).isEqualTo("0");
        assertThat(login(name, "pw").getStatus()).isEqualTo(401);
        assertThat(users.unlockUser(userId).getCode()).isEqualTo("0");
        token(name, "pw");

        // A service bean that other code calls: the caller's request holds the authentication.
        Authentication self = jwtTokenProvider.getAuthentication(token(name, "pw"));
        SecurityContextHolder.getContext().setAuthentication(self);
        // Deletion compares the target with the user in the current security context and refuses
        // to remove that user.
        assertThat(users.deleteUser(userId).getMessage()).isEqualTo("不能删除当前登录用户");
        Authentication admin = jwtTokenProvider.getAuthentication(token("admin", ADMIN_PASSWORD));
        SecurityContextHolder.getContext().setAuthentication(admin);
        assertThat(users.deleteUser(userId).getCode()).isEqualTo("0");
        // Deletion only sets status 3; the row stays, hidden from the list and unable to log in.
        assertThat(abilityUserMapper.selectByPrimaryKey(userId).getUserStatus()).isEqualTo(3);
        assertThat(users.queryUserList(UserQueryReqBo.builder().username(name).build()).getData().getTotal()).isZero();
        assertThat(login(name, "pw").getStatus()).isEqualTo(401);
    }

    @Test
    void passwordsAreChangedOnlyWithTheOldOneAndReset() throws Exception {
        String name = newName("pwd");
        String userId = addUser(name, "old", "ADMIN");
        // What is stored is no plain MD5 of the password, even to the key holder.
        assertThat(userCipher.decryption(name, abilityUserMapper.selectByPrimaryKey(userId).getPassword())).isNotEqualTo(md5("old"));
        UserChangePwdReqBo wrongOld = UserChangePwdReqBo.builder().userId(userId).oldPassword("nope").newPassword("new").build();
        // A wrong old password is refused with a message and changes nothing.
        assertThat(users.changePassword(wrongOld).getMessage()).isEqualTo("旧密码不正确");
        UserChangePwdReqBo change = UserChangePwdReqBo.builder().userId(userId).oldPassword("old").newPassword("new").build();
        assertThat(users.changePassword(change).getCode()).isEqualTo("0");
        token(name, "new");

        assertThat(users.resetPassword(UserResetPwdReqBo.builder().userId(userId).newPassword("reset").build()).getCode())
                .isEqualTo("0");
        token(name, "reset");
        assertThat(userCipher.decryption(name, abilityUserMapper.selectByPrimaryKey(userId).getPassword())).isNotEqualTo(md5("reset"));
        // The reset replaced the changed password, so "new" no longer works.
        assertThat(login(name, "new").getStatus()).isEqualTo(401);
    }
}
