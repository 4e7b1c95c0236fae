package com.quanovio.atp.auth.model.bo;

import lombok.Data;

/**
 * 鉴权服务 - 登录后返回的值
 */
@Data
public class AuthLoginRspBo {
    // 认证token token信息
    private String token;
    // 二次认证token的key 跳转第二次认证是token头的key
    private String headTokenKey;

    // 认证key 用于跳转第二次认证是token头的key
    private String headAuthorizationKey;
}
