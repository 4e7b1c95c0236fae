package com.quanovio.atp.auth.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * JWT 配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "ability.jwt")
public class AbilityJwtProperties {
    // 签名密钥（至少 32 字节），同时用于用户敏感信息加密
    private String secretKey;
    // 请求携带 token 的请求头
    private String headTokenKey;
    // 二次认证的请求头
    private String headAuthorizationKey;
    // token 有效期（毫秒）
    private long validityInMs = 3600000;
}
