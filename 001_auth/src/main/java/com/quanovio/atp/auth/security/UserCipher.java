/*
 * Encrypts and decrypts per-user fields with SM4, using a 16-character key derived from the
 * username and the configured JWT secret, so decryption must be given the same username that was
 * used for encryption. Ciphertext is a hex string; any failure is logged and rethrown as
 * ZTBusinessException.
 */
package com.quanovio.atp.auth.security;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.quanovio.atp.auth.config.AbilityJwtProperties;
import com.quanovio.plugin.base.exception.ZTBusinessException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户敏感信息加解密
 */
@Service
public class UserCipher {

    private static final Logger log = LoggerFactory.getLogger(UserCipher.class);

    @Autowired
    private AbilityJwtProperties abilityJwtProperties;

    /**
     * 返回十六进制的字符串
     * <p>
     *     用用户名进行加盐保存
     * </p>
     * @param username
     * @param data
     * @return - 返回加密后的十六进制的字符串
     */
    public String encryption(String username, String data) {
        try {
            // 用户名拼接公用秘钥，截取或补齐为16位作为密钥；用户名满16位时取二者的SM3摘要，秘钥不被截去
            String cipherKey = StringUtils.leftPad(StringUtils.left(username.length() < 16 ? username + abilityJwtProperties.getSecretKey() : SmUtil.sm3(username + abilityJwtProperties.getSecretKey()), 16), 16, "@");
            SymmetricCrypto sm4 = SmUtil.sm4(cipherKey.getBytes(CharsetUtil.CHARSET_UTF_8));
            return sm4.encryptHex(data);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException("数据加密异常！");
        }
    }

    /**
     * 解密十六进制的字符串
     * <p>
     *     用用户名进行盐保存
     * </p>
     * @param username
     * @param data
     * @return - 返回解密后的字符串
     */
    public String decryption(String username, String data) {
        try {
            // Must derive the key exactly as encryption does; any mismatch makes decryptStr fail
            // and surface as the business exception.
            String cipherKey = StringUtils.leftPad(StringUtils.left(username.length() < 16 ? username + abilityJwtProperties.getSecretKey() : SmUtil.sm3(username + abilityJwtProperties.getSecretKey()), 16), 16, "@");
            SymmetricCrypto sm4 = SmUtil.sm4(cipherKey.getBytes(CharsetUtil.CHARSET_UTF_8));
            return sm4.decryptStr(data);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException("数据解密异常！");
        }
    }
}
