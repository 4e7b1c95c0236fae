/*
 * Handles login and logout: login refuses users under a cache lockout, then authenticates through
 * the AuthenticationManager, issues a JWT carrying the user's roles, clears the failure counter
 * and records login IP and time. Failures other than an unknown username are counted in a per-user
 * cache entry, and reaching the configured count writes a lockout entry lasting frequencyTime
 * minutes. Both cache keys are a ConstantBaseVersion prefix plus the username; logout deletes the
 * entry keyed by the token.
 */
package com.quanovio.atp.auth.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.auth.config.AbilityJwtProperties;
import com.quanovio.atp.auth.jwt.JwtTokenProvider;
import com.quanovio.atp.auth.mapper.AbilityUserMapper;
import com.quanovio.atp.auth.model.bo.AuthLoginRspBo;
import com.quanovio.atp.auth.model.bo.AuthRequestBo;
import com.quanovio.atp.auth.model.bo.UserAuthCacheBo;
import com.quanovio.atp.auth.model.po.AbilityUserPo;
import com.quanovio.atp.auth.security.UserRepository;
import com.quanovio.atp.auth.service.AbilityUserAuthService;
import com.quanovio.atp.base.constant.ConstantBase;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.util.DateUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 认证服务实现类
 */
@Service
public class AbilityUserAuthServiceImpl implements AbilityUserAuthService {

    @Resource
    private AbilityUserMapper abilityUserMapper;

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private JwtTokenProvider jwtTokenProvider;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private CacheClient cacheClient;

    /**
     * Failures allowed before a lockout; with the default 5, the fifth consecutive counted failure
     * locks the user.
     */
    @Value("${ability.auth.limit.frequency:5}")
    private int frequency;

    /**
     * Minutes used both as the lockout length and as the time-to-live of the failure counter.
     */
    @Value("${ability.auth.limit.time:30}")
    private int frequencyTime;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    @Autowired
    private AbilityJwtProperties abilityJwtProperties;
    @Override
    public RspBO<AuthLoginRspBo> login(AuthRequestBo authRequestBo, HttpServletRequest request, HttpServletResponse response) {
        String username = authRequestBo.getUsername();
        // Seconds form of frequencyTime, e.g. the default 30 gives 1800, used as the TTL of both
        // cache keys.
        int expireTime = frequencyTime * 60;
        // 判断用户是否在限制中
        Object o = cacheClient.get(constantBaseVersion.getBADDIE_AUTHS() + username);
        if (!ObjectUtils.isEmpty(o)) {
            response.setStatus(HttpStatus.BAD_GATEWAY.value());
            // The remaining TTL is split into minutes and seconds, so 125 seconds reads as 2
            // minutes 5 seconds.
            Long expireTimeByKey = cacheClient.getExpireTimeByKey(constantBaseVersion.getBADDIE_AUTHS() + username);
            return RspBO.error("登录限制," + expireTimeByKey / 60 + "分" + expireTimeByKey % 60 + "秒后进行重试!");

        }


        String jwt;
        try {
            // Throws on bad credentials, which sends control to the catch blocks below; the token
            // is only created after this returns.
            authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, authRequestBo.getPassword()));

            // jwt 生成 包含用户的角色 将用户的角色放入到jwt中保存 避免每次判断角色的时候都要去数据库查询
            jwt = jwtTokenProvider.createToken(username, userRepository
                    .findByUsername(username)
                    .orElseThrow(() -> new UsernameNotFoundException("Username " + username + "not found"))
                    .getRoles());

            // 清除用户的登录计数缓存
            cacheClient.delete(constantBaseVersion.getUSER_AUTHS() + username);
                // 记录登录IP和登录时间
                try {
                    String clientIp = getClientIp(request);
                    // Only the first record whose status is set and not DELETE is updated; any
                    // exception here is swallowed so this bookkeeping cannot fail a login that
                    // already succeeded.
                    abilityUserMapper.selectByUsername(username).stream()
                        .filter(u -> u.getUserStatus() != null && !ConstantBase.UserStatus.DELETE.equals(u.getUserStatus()))
                        .findFirst()
                        .ifPresent(user -> {
                            AbilityUserPo updatePo = new AbilityUserPo();
                            updatePo.setUserId(user.getUserId());
                            updatePo.setLastLoginIp(clientIp);
                            updatePo.setLastLoginTime(new Date());
                            updatePo.setUpdateTime(new Date());
                            abilityUserMapper.updateByPrimaryKeySelective(updatePo);
                        });
                } catch (Exception logEx) {
                    // 忽略异常，不影响登录流程
                }
        }catch (UsernameNotFoundException e) {
            // An unknown username returns 401 without touching the failure counter.
            response.setStatus(HttpStatus.UNAUTHORIZED.value());
            return RspBO.error("登录异常，请检查用户名！");
        } catch (Exception e) {

            // 增加登录次数缓存 失败
            o = cacheClient.get(constantBaseVersion.getUSER_AUTHS() + username);
            if (!ObjectUtils.isEmpty(o)) {
                // The counter is stored as a JSON string of UserAuthCacheBo: num is the tries
                // left, and msg maps each try's remaining count to its error message.
                UserAuthCacheBo userAuthCacheBo = JSON.parseObject((String)o, UserAuthCacheBo.class);
                // num reaches 1 after frequency-1 failures, so this branch is the frequency-th
                // failure: with defaults the counts go 4, 3, 2, 1 and the fifth failure locks.
                if (userAuthCacheBo.getNum() == 1) {
                    // 那就是到了限制的时候了 5 4 3 2 1 0
                    JSONObject data = new JSONObject();
                    data.put("addTime", DateUtil.formatDateWithMS(new Date()));
                    data.put("endTime", DateUtil.formatDateWithMS(new Date(System.currentTimeMillis() + expireTime * 1000L)));
                    userAuthCacheBo.getMsg().put("1", e.getMessage());
                    data.put("log", JSON.toJSONString(userAuthCacheBo.getMsg()));
                    // The lockout entry holds start and end times plus the collected failure
                    // messages; its mere presence blocks login until it expires after expireTime
                    // seconds.
                    cacheClient.set(constantBaseVersion.getBADDIE_AUTHS() + username, data.toJSONString(), expireTime);
                    // 清除用户的登录计数缓存
                    cacheClient.delete(constantBaseVersion.getUSER_AUTHS() + username);
                    response.setStatus(HttpStatus.BAD_GATEWAY.value());
                    // 进行限制
                    return RspBO.error("登录异常," + frequencyTime + "分钟后重试！");
                }

                // Each failure is stored under the current num before decrementing, and the set
                // renews the counter's TTL, so the window restarts from the latest failure.
                userAuthCacheBo.getMsg().put(String.valueOf(userAuthCacheBo.getNum()), e.getMessage());
                userAuthCacheBo.setNum(userAuthCacheBo.getNum() - 1);
                cacheClient.set(constantBaseVersion.getUSER_AUTHS() + username, JSON.toJSONString(userAuthCacheBo), expireTime);
                response.setStatus(HttpStatus.UNAUTHORIZED.value());
                return RspBO.error("登录异常," + userAuthCacheBo.getNum() + "次登录失败后锁定" + frequencyTime + "分钟！");
            } else {
                // 首次登录失败
                UserAuthCacheBo userAuthCacheBo = new UserAuthCacheBo();
                // First failure, or first after the counter expired: num starts at frequency-1 and
                // the message is keyed by frequency, e.g. 4 left under key "5".
                userAuthCacheBo.setNum(frequency - 1);
                Map<String, String> map = new LinkedHashMap<>();
                map.put(String.valueOf(frequency), e.getMessage());
                userAuthCacheBo.setMsg(map);
                cacheClient.set(constantBaseVersion.getUSER_AUTHS() + username, JSON.toJSONString(userAuthCacheBo), expireTime);
                response.setStatus(HttpStatus.UNAUTHORIZED.value());
                return RspBO.error("登录异常，请检查用户名与密码，还有" + userAuthCacheBo.getNum() + "次尝试！");
            }
        }

        // Reached only after a successful authentication, since every catch branch returns.
        AuthLoginRspBo authLoginRspBo = new AuthLoginRspBo();
        authLoginRspBo.setToken(jwt);
        authLoginRspBo.setHeadTokenKey(abilityJwtProperties.getHeadTokenKey());
        authLoginRspBo.setHeadAuthorizationKey(abilityJwtProperties.getHeadAuthorizationKey());

        return RspBO.success(authLoginRspBo);
    }


    @Override
    public RspBO<String> logout(AuthRequestBo authRequestBo) {
        // 只删除本服务签发的 token，不删除其他缓存项；无效的 token 被拒绝
        if (jwtTokenProvider.validateToken(authRequestBo.getToken())) {
            // The token string itself is the cache key; the same success response is returned when
            // validation is false.
            cacheClient.delete(authRequestBo.getToken());
        }
        return RspBO.success("注销登录成功");
    }

    /**
     * 获取客户端真实IP地址
     */
    private String getClientIp(HttpServletRequest request) {
        // Prefers X-Forwarded-For, then X-Real-IP, then the socket address; a header that is
        // missing, empty or "unknown" falls through to the next source.
        String ip = request.getHeader("X-Forwarded-For");
        if (ip == null || ip.isEmpty() || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("X-Real-IP");
        }
        if (ip == null || ip.isEmpty() || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        // 如果是多级代理，取第一个IP
        if (ip != null && ip.contains(",")) {
            // A comma list such as "a, b" keeps only its first entry, trimmed to "a".
            ip = ip.split(",")[0].trim();
        }
        return ip;
    }
}
