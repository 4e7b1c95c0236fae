/*
 * Encrypts and decrypts UTF-8 text with SM4 in CBC mode through the BouncyCastle provider,
 * carrying ciphertext and IV as Base64 strings. Each encrypt call draws a fresh 16-byte IV from
 * one shared SecureRandom and returns it beside the ciphertext, and decrypt needs that same IV
 * back. The JSON variants put these two values under the keys encryptData and iv. Both directions
 * check the key first and report a bad key as IllegalArgumentException, then wrap any cipher,
 * Base64 or padding failure in a RuntimeException.
 */
package com.quanovio.atp.security.crypto;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM4-CBC 加解密工具
 *
 * <p>依赖 BouncyCastle，在静态初始化时注册 BC Provider。
 * 每次加密生成随机 IV，加密结果封装为 {@link Sm4Result}。
 *
 * <pre>
 * // 加密
 * JSONObject payload = Sm4CbcEncryptor.encryptToJson("{\"userId\":\"123\"}", "密钥16位....");
 * // {"encryptData": "SGVsbG8=", "iv": "AAAA..."}
 *
 * // 解密
 * String plainText = Sm4CbcEncryptor.decryptFromJson(payload, "密钥16位....");
 * </pre>
 */
public final class Sm4CbcEncryptor {

    /**
     * PKCS7 padding always adds 1 to 16 bytes, so a 20-byte plaintext becomes 32 bytes of
     * ciphertext, and a 16-byte one also becomes 32 because it gains a full padding block.
     */
    private static final String TRANSFORMATION = "SM4/CBC/PKCS7Padding";
    private static final String PROVIDER = "BC";
    private static final int IV_LENGTH = 16;
    private static final int KEY_LENGTH = 16;
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    static {
        // Runs once when the class loads, so that the lookup by the provider name "BC" in encrypt
        // and decrypt can succeed; Security.addProvider ignores a provider that is already
        // installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    private Sm4CbcEncryptor() {
    }

    /**
     * SM4-CBC 加密
     */
    public static Sm4Result encrypt(String plainText, String secretKey) {
        // Called before the try, so a bad key reaches the caller as IllegalArgumentException
        // instead of being wrapped in RuntimeException.
        byte[] key = validateAndGetKeyBytes(secretKey);
        try {
            byte[] iv = generateIV();
            SecretKeySpec keySpec = new SecretKeySpec(key, "SM4");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION, PROVIDER);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            String cipherTextBase64 = Base64.getEncoder().encodeToString(encrypted);
            // A 16-byte IV always encodes to 24 Base64 characters.
            String ivBase64 = Base64.getEncoder().encodeToString(iv);
            return new Sm4Result(cipherTextBase64, ivBase64);
        } catch (Exception e) {
            throw new RuntimeException("SM4-CBC 加密失败", e);
        }
    }

    /**
     * SM4-CBC 解密
     */
    public static String decrypt(String cipherTextBase64, String ivBase64, String secretKey) {
        byte[] key = validateAndGetKeyBytes(secretKey);
        try {
            byte[] encrypted = Base64.getDecoder().decode(cipherTextBase64);
            // The IV must decode to 16 bytes; any other length makes cipher.init fail, and that
            // failure is reported as the wrapped decryption error.
            byte[] iv = Base64.getDecoder().decode(ivBase64);

            SecretKeySpec keySpec = new SecretKeySpec(key, "SM4");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION, PROVIDER);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("SM4-CBC 解密失败", e);
        }
    }

    /**
     * 加密并直接返回 JSONObject，格式: {@code {"encryptData": "Base64密文", "iv": "Base64IV"}}
     */
    public static JSONObject encryptToJson(String plainText, String secretKey) {
        return encrypt(plainText, secretKey).toJson();
    }

    /**
     * 从 JSONObject 解密
     */
    public static String decryptFromJson(JSONObject data, String secretKey) {
        // A key that is present with a null value passes this check and then fails inside decrypt,
        // where it is wrapped in RuntimeException.
        if (data == null || !data.containsKey("encryptData") || !data.containsKey("iv")) {
            throw new IllegalArgumentException("数据 JSONObject 必须包含 encryptData 和 iv 字段");
        }
        return decrypt(data.getString("encryptData"), data.getString("iv"), secretKey);
    }

    /**
     * 生成 16 字节随机 IV
     */
    public static byte[] generateIV() {
        byte[] iv = new byte[IV_LENGTH];
        SECURE_RANDOM.nextBytes(iv);
        return iv;
    }

    /**
     * 校验密钥并返回 16 字节密钥数组
     */
    private static byte[] validateAndGetKeyBytes(String secretKey) {
        if (secretKey == null || secretKey.isEmpty()) {
            throw new IllegalArgumentException("SM4 密钥不能为空");
        }
        // Length is counted in UTF-8 bytes, not characters: "1234567890abcdef" gives 16 bytes and
        // passes, "short" gives 5 and is rejected, and any non-ASCII character counts as more than
        // one byte.
        byte[] key = secretKey.getBytes(StandardCharsets.UTF_8);
        if (key.length != KEY_LENGTH) {
            throw new IllegalArgumentException(
                    "SM4 密钥长度必须为 " + KEY_LENGTH + " 字节 (128 位), 当前长度: " + key.length);
        }
        return key;
    }
}
