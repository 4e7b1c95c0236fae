/*
 * Runs the client-side request pipeline once from main and prints each stage. The business fields
 * gain a nonce and a timestamp, are signed with HMAC-SHA256, and the signed object is serialized
 * and SM4-CBC encrypted into an encryptData and iv pair, which is finally decrypted and compared
 * with the signed JSON. Each step copies its input into a new JSONObject with putAll before adding
 * fields, so the object passed in stays unchanged and can be reused, as the signing step does for
 * its checks. The order matters: the signature covers only the fields produced by step 1, and the
 * encryption covers the object that carries the signature.
 */
package com.quanovio.atp.security.demo;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.security.crypto.Sm4CbcEncryptor;
import com.quanovio.atp.security.replayattack.NonceGenerator;
import com.quanovio.atp.security.sign.HmacSha256Signer;
import com.quanovio.atp.security.tool.TimestampGenerator;

import java.time.LocalDateTime;

/**
 * ability-security-plugin 功能演示
 *
 * <p>流水线: 业务请求 → 防重放攻击(添加重放字段) → HMAC-SHA256签名 → SM4-CBC加密
 *
 * <p>防重放校验通过 {@code ReplayAttackValidator.validate(reTimeStamp, reStr)} 完成。
 */
public class SecurityDemo {

    private static final String APP_ID = "app_order_service";
    private static final String APP_SECRET = "my-app-secret-key-1234";
    /**
     * Sixteen ASCII characters, so exactly the 16 UTF-8 bytes that Sm4CbcEncryptor accepts.
     */
    private static final String SM4_SECRET_KEY = "1234567890abcdef";

    public static void main(String[] args) {

        System.out.println("========== ability-security-plugin 功能演示 ==========\n");

        // ======== 准备测试数据 ========
        JSONObject bizParams = new JSONObject();
        bizParams.put("userId", "10001");
        bizParams.put("userName", "张三");
        bizParams.put("orderId", "ORD20260622001");
        bizParams.put("amount", "99.99");
        bizParams.put("currency", "CNY");

        System.out.println("原始业务参数: " + bizParams.toJSONString() + "\n");

        // ======== Step 1: 防重放攻击 ========
        JSONObject replayRequest = demoReplayAttackProtection(bizParams);

        // ======== Step 2: HMAC-SHA256 ========
        JSONObject signedRequest = demoHmacSha256Sign(replayRequest);

        // ======== Step 3: SM4-CBC ========
        JSONObject encryptedRequest = demoSm4CbcEncrypt(signedRequest);

        System.out.println("\n========== 流水线最终报文 ==========");
        System.out.println(encryptedRequest.toJSONString());

        // ======== Step 4: 验证解密 ========
        System.out.println("\n========== Step 4: 解密验证 ==========");
        // Decrypts the final message with the same key, which works because encryptedRequest kept
        // both the encryptData and iv values from step 3.
        String decryptedText = Sm4CbcEncryptor.decryptFromJson(encryptedRequest, SM4_SECRET_KEY);
        JSONObject decryptedJson = JSONObject.parseObject(decryptedText);
        System.out.println("解密后的报文: " + decryptedJson.toJSONString());
        // Compares against a fresh serialization of signedRequest, the same call that produced the
        // plaintext in step 3.
        System.out.println("解密是否一致: " + signedRequest.toJSONString().equals(decryptedText));

        System.out.println("\n========== 所有演示完成 ==========");
    }

    /**
     * 演示防重放攻击保护
     *
     * <p>流水线: 业务接口请求参数 → 添加防重放关键字段
     *
     * <p>防重放校验: {@code ReplayAttackValidator.validate(reTimeStamp, reStr)}
     *
     * @return 添加防重放字段后的请求参数
     */
    private static JSONObject demoReplayAttackProtection(JSONObject bizParams) {
        System.out.println("--- Step 1: 防重放攻击 (添加重放字段) ---");

        // 1) 生成 reStr
        String reStr = NonceGenerator.generate();
        System.out.println("生成 reStr: " + reStr + " (长度: " + reStr.length() + ")");

        // 2) 实时生成 reTimeStamp
        String reTimeStamp = TimestampGenerator.generate();
        System.out.println("生成 reTimeStamp: " + reTimeStamp);

        // 3) 解析验证
        LocalDateTime parsedTime = TimestampGenerator.parse(reTimeStamp);
        System.out.println("解析验证: " + parsedTime);

        // 4) 字段整合回原始请求参数
        JSONObject request = new JSONObject();
        // Copying into a new object leaves bizParams untouched; the two anti-replay fields are
        // added afterwards, so they overwrite any business field with the same name.
        request.putAll(bizParams);
        request.put("reStr", reStr);
        request.put("reTimeStamp", reTimeStamp);
        System.out.println("添加防重放字段后的对象: " + request.toJSONString());
        // 服务端可通过 ReplayAttackValidator.validate(reTimeStamp, reStr) 验证
        System.out.println("说明: 实际使用时服务端需 ReplayAttackValidator.validate(reTimeStamp, reStr)\n");
        return request;
    }

    /**
     * 演示 HMAC-SHA256 签名验签
     *
     * <p>{@link HmacSha256Signer} 签名后的报文：原参数 + appId + sign
     *
     * @param replayRequest 来自 Step 1 的防重放处理后的请求
     * @return 签名后的请求参数
     */
    private static JSONObject demoHmacSha256Sign(JSONObject replayRequest) {
        System.out.println("--- Step 2: HMAC-SHA256 签名验签 ---");

        System.out.println("输入参数 (来自 Step 1): " + replayRequest.toJSONString());

        // 签名
        String sign = HmacSha256Signer.sign(replayRequest, APP_SECRET);
        System.out.println("生成签名 (sign): " + sign);
        System.out.println("待签名串: " + HmacSha256Signer.buildSignContent(replayRequest));

        // 整合签名后报文
        JSONObject signedRequest = new JSONObject();
        signedRequest.putAll(replayRequest);
        // appId and sign are added after the signature was computed, so the signature covers only
        // the fields from step 1.
        signedRequest.put("appId", APP_ID);
        signedRequest.put("sign", sign);

        // 验签
        boolean verifyResult = HmacSha256Signer.verify(replayRequest, APP_SECRET, sign);
        System.out.println("验签结果: " + verifyResult);

        // 篡改参数验签
        JSONObject tampered = new JSONObject();
        tampered.putAll(replayRequest);
        // Changing one signed value, amount from 99.99 to 999.99, while reusing the old sign is
        // meant to make verify return false.
        tampered.put("amount", "999.99");
        boolean tamperedResult = HmacSha256Signer.verify(tampered, APP_SECRET, sign);
        System.out.println("篡改金额后验签: " + tamperedResult + " (应为 false)");
        System.out.println("签名后的报文: " + signedRequest.toJSONString() + "\n");

        return signedRequest;
    }

    /**
     * 演示 SM4-CBC 加解密
     *
     * @param signedRequest 来自 Step 2 的签名后请求（加密输入）
     * @return 最终加密报文
     */
    private static JSONObject demoSm4CbcEncrypt(JSONObject signedRequest) {
        System.out.println("--- Step 3: SM4-CBC 加解密 ---");

        System.out.println("输入参数 (来自 Step 2): " + signedRequest.toJSONString());

        String plainText = signedRequest.toJSONString();
        System.out.println("待加密明文: " + plainText);

        // 加密
        JSONObject encryptedData = Sm4CbcEncryptor.encryptToJson(plainText, SM4_SECRET_KEY);
        System.out.println("加密结果 encryptData: " + encryptedData.getString("encryptData"));
        System.out.println("加密结果 IV: " + encryptedData.getString("iv"));

        // 解密验证
        String decryptedText = Sm4CbcEncryptor.decryptFromJson(encryptedData, SM4_SECRET_KEY);
        System.out.println("解密验证: " + plainText.equals(decryptedText));

        // 包装为最终报文
        JSONObject encryptedRequest = new JSONObject();
        // Only the two fields that decryptFromJson requires are copied into the final message.
        encryptedRequest.put("encryptData", encryptedData.getString("encryptData"));
        encryptedRequest.put("iv", encryptedData.getString("iv"));
        System.out.println("加密后的最终报文: " + encryptedRequest.toJSONString());

        // 异常场景: 密钥长度不正确
        System.out.println("\n【异常场景】密钥长度不正确:");
        try {
            // "short" is 5 bytes, so the key check throws IllegalArgumentException before any
            // cipher work; the check sits outside the method's try, so this catch for that exact
            // type receives it.
            Sm4CbcEncryptor.encrypt(plainText, "short");
        } catch (IllegalArgumentException e) {
            System.out.println("捕获异常: " + e.getMessage());
        }

        System.out.println();
        return encryptedRequest;
    }
}
