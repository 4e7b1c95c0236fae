/*
 * Signs request parameters with HMAC-SHA256. buildSignContent produces the canonical text, sign
 * computes the MAC over that text's UTF-8 bytes with the secret as key, and verify recomputes the
 * signature and compares it with the given one.
 */
package com.quanovio.atp.security.sign;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 签名工具
 *
 * <p>待签名串: 参数按 key 升序排列为 {@code k1=v1&k2=v2}，不含 sign 字段与空值。
 * 签名结果为小写十六进制。
 */
public final class HmacSha256Signer {

    private static final String ALGORITHM = "HmacSHA256";
    private static final String SIGN_FIELD = "sign";

    private HmacSha256Signer() {
    }

    /**
     * 构造待签名串
     */
    public static String buildSignContent(JSONObject params) {
        StringJoiner content = new StringJoiner("&");
        // Copying into a TreeMap sorts keys by String order, in which uppercase letters come
        // before lowercase ones, and leaves params unchanged. For example, {b:2, a:1, empty:"",
        // sign:x} gives "a=1&b=2".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            // Skipping the sign field lets a signature travel inside the same object without
            // changing the text. Values are added through toString, so a nested object is signed
            // as its text form.
            if (SIGN_FIELD.equals(entry.getKey()) || value == null || value.toString().isEmpty()) {
                continue;
            }
            content.add(entry.getKey() + "=" + value);
        }
        return content.toString();
    }

    /**
     * 签名
     */
    public static String sign(JSONObject params, String appSecret) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] digest = mac.doFinal(buildSignContent(params).getBytes(StandardCharsets.UTF_8));
            // %02x writes each byte as two lowercase hex digits, so the 32-byte SHA-256 MAC
            // becomes 64 characters.
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure is rethrown unchecked, including the NullPointerException from a null
            // appSecret at getBytes.
            throw new RuntimeException("HMAC-SHA256 签名失败", e);
        }
    }

    /**
     * 验签
     */
    public static boolean verify(JSONObject params, String appSecret, String sign) {
        if (sign == null) {
            return false;
        }
        // MessageDigest.isEqual compares the whole arrays without returning at the first
        // difference. The comparison is exact, so an uppercase-hex signature does not match.
        return MessageDigest.isEqual(sign(params, appSecret).getBytes(StandardCharsets.UTF_8),
                sign.getBytes(StandardCharsets.UTF_8));
    }
}
