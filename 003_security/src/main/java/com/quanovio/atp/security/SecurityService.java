package com.quanovio.atp.security;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.security.crypto.Sm4CbcEncryptor;
import com.quanovio.atp.security.replayattack.NonceGenerator;
import com.quanovio.atp.security.sign.HmacSha256Signer;
import com.quanovio.atp.security.tool.ReplayAttackValidator;
import com.quanovio.atp.security.tool.TimestampGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 安全防护服务
 *
 * <p>本类仅提供纯计算能力（防重放字段生成 + 加解密 + 签名），防重放校验委托给可选注入的 ReplayAttackValidator。
 *
 * <p>职责：
 * <ol>
 *   <li>防重放生成 — NonceGenerator / TimestampGenerator</li>
 *   <li>防重放校验 — 委托 ReplayAttackValidator（需注册为 Spring Bean）</li>
 *   <li>签名计算 — HmacSha256Signer</li>
 *   <li>加解密 — Sm4CbcEncryptor</li>
 * </ol>
 */
@Service
public class SecurityService {

    /**
     * Optional injection lets the service start without a validator. Only validateReplay depends
     * on it, and it fails there instead of at startup.
     */
    @Autowired(required = false)
    private ReplayAttackValidator replayAttackValidator;

    /**
     * 生成防重放随机串
     */
    public String generateNonce() {
        return NonceGenerator.generate();
    }

    /**
     * 生成防重放时间戳
     */
    public String generateTimestamp() {
        return TimestampGenerator.generate();
    }

    /**
     * 校验防重放（委托 Spring Bean 实现）
     *
     * @param reTimeStamp 防重放时间戳
     * @param reStr       防重放随机串
     * @throws IllegalStateException 未注册 ReplayAttackValidator 时
     */
    public void validateReplay(String reTimeStamp, String reStr) {
        // This is checked on each call, so generation, signing and encryption keep working when no
        // validator bean exists.
        if (replayAttackValidator == null) {
            throw new IllegalStateException("ReplayAttackValidator 未配置, 请提供 ReplayAttackValidator 的实现类并注册为 Spring Bean");
        }
        // Exceptions thrown by the validator reach the caller unchanged.
        replayAttackValidator.validate(reTimeStamp, reStr);
    }

    /**
     * HMAC-SHA256 签名
     */
    public String sign(JSONObject params, String appSecret) {
        return HmacSha256Signer.sign(params, appSecret);
    }

    /**
     * HMAC-SHA256 验签
     */
    public boolean verifySign(JSONObject params, String appSecret, String sign) {
        return HmacSha256Signer.verify(params, appSecret, sign);
    }

    /**
     * SM4-CBC 加密 → {@code {"encryptData": "Base64密文", "iv": "Base64IV"}}
     */
    public JSONObject encryptToJson(String plainText, String secretKey) {
        // Each call uses a fresh random IV, so equal plaintexts give different output.
        return Sm4CbcEncryptor.encryptToJson(plainText, secretKey);
    }

    /**
     * SM4-CBC 解密，输入 {@code {"encryptData": "...", "iv": "..."}}
     */
    public String decryptFromJson(JSONObject data, String secretKey) {
        return Sm4CbcEncryptor.decryptFromJson(data, secretKey);
    }
}
