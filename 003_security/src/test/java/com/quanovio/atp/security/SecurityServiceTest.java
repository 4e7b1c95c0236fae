/*
 * Tests SecurityService through a plain AnnotationConfigApplicationContext built for each test,
 * optionally registering a ReplayAttackValidator subclass. The tests cover nonce and timestamp
 * generation, replay validation with its rejection cases, HMAC signing with tamper detection, and
 * SM4 encryption round trips with bad-input handling.
 */
package com.quanovio.atp.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.security.tool.ReplayAttackValidator;
import com.quanovio.atp.security.tool.TimestampGenerator;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SecurityServiceTest {

    private static final String KEY = "1234567890abcdef";

    /** The calling application's validator: it remembers every nonce it has seen. */
    static class StoringValidator extends ReplayAttackValidator {
        private final Set<String> seen = new HashSet<>();

        @Override
        protected void checkAndStoreNonce(String reStr) {
            if (!seen.add(reStr)) {
                throw new IllegalArgumentException("重复请求: " + reStr);
            }
        }
    }

    /**
     * Each call registers SecurityService plus any extra classes in a new context, so a validator
     * bean is present only when passed in.
     */
    private static SecurityService service(Class<?>... extra) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(SecurityService.class);
        if (extra.length > 0) {
            context.register(extra);
        }
        context.refresh();
        return context.getBean(SecurityService.class);
    }

    @Test
    void replayFieldsAreFreshAndParseable() {
        SecurityService service = service();
        String nonce = service.generateNonce();
        assertTrue(nonce.matches("[0-9a-f]{32}"));
        assertNotEquals(nonce, service.generateNonce());
        String timestamp = service.generateTimestamp();
        // Formatting the parsed timestamp gives back the same text, so generateTimestamp uses
        // TimestampGenerator's formatter.
        assertEquals(timestamp, TimestampGenerator.parse(timestamp).format(TimestampGenerator.getFormatter()));
    }

    @Test
    void replayCheckGoesThroughTheRegisteredValidator() {
        SecurityService service = service(StoringValidator.class);
        String nonce = service.generateNonce();
        // The first check stores the nonce; the second with the same nonce is refused by
        // StoringValidator.
        service.validateReplay(service.generateTimestamp(), nonce);
        assertThrows(IllegalArgumentException.class, () -> service.validateReplay(service.generateTimestamp(), nonce));

        // A null timestamp, an empty nonce and a slash-separated timestamp are each refused; the
        // last one fails with the 时间戳格式错误 message.
        assertThrows(IllegalArgumentException.class, () -> service.validateReplay(null, "n1"));
        assertThrows(IllegalArgumentException.class, () -> service.validateReplay(service.generateTimestamp(), ""));
        IllegalArgumentException malformed = assertThrows(IllegalArgumentException.class,
                () -> service.validateReplay("2026/01/01 00:00:00", "n2"));
        assertTrue(malformed.getMessage().startsWith("时间戳格式错误"));
        // A timestamp six minutes old is refused as expired, so the allowed age is under six
        // minutes.
        String old = TimestampGenerator.now().minusMinutes(6).format(TimestampGenerator.getFormatter());
        IllegalArgumentException expired = assertThrows(IllegalArgumentException.class,
                () -> service.validateReplay(old, "n3"));
        assertTrue(expired.getMessage().startsWith("请求已过期"));
    }

    @Test
    void replayCheckWithoutValidatorBeanIsRefused() {
        // Without a validator bean, validateReplay refuses with IllegalStateException instead of
        // skipping the nonce check.
        SecurityService service = service();
        assertThrows(IllegalStateException.class,
                () -> service.validateReplay(service.generateTimestamp(), service.generateNonce()));
    }

    @Test
    void signatureBreaksOnChangedValueOrSecret() {
        SecurityService service = service();
        JSONObject params = new JSONObject();
        params.put("b", "2");
        params.put("a", "1");
        params.put("empty", "");
        // The empty value is left out of the signed text, and the result is 64 lowercase hex
        // characters.
        String sign = service.sign(params, "secret");
        assertTrue(sign.matches("[0-9a-f]{64}"));

        // Putting the signature into params doesn't change the signed text, because the sign field
        // is skipped. Another secret or a changed value makes verification fail.
        params.put("sign", sign);
        assertTrue(service.verifySign(params, "secret", sign));
        assertFalse(service.verifySign(params, "other", sign));
        params.put("a", "9");
        assertFalse(service.verifySign(params, "secret", sign));
    }

    @Test
    void encryptionRoundTripsAndRefusesBadInput() {
        SecurityService service = service();
        // A 16-character key round-trips the JSON text through encryptToJson and decryptFromJson.
        JSONObject data = service.encryptToJson("{\"amount\":\"99.99\"}", KEY);
        assertEquals("{\"amount\":\"99.99\"}", service.decryptFromJson(data, KEY));

        // A key of the wrong length, and data without an iv, are each refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.encryptToJson("x", "short"));
        JSONObject noIv = new JSONObject();
        noIv.put("encryptData", data.getString("encryptData"));
        assertThrows(IllegalArgumentException.class, () -> service.decryptFromJson(noIv, KEY));

        // Encrypted once under KEY; under another key its padding check fails.
        JSONObject fixed = JSONObject.parseObject(
                "{\"encryptData\":\"OWSvu+YuZCzNc/jBII0p1v2W5moJdI56gvDmJd2A/dw=\",\"iv\":\"6tfVbs0c42J9wmIgLZBCxg==\"}");
        // Decrypting stored data checks the format against ciphertext this call did not just
        // produce.
        assertEquals("{\"amount\":\"99.99\"}", service.decryptFromJson(fixed, KEY));
        // The wrong-key failure surfaces as a RuntimeException with exactly the message SM4-CBC
        // 解密失败.
        RuntimeException wrongKey = assertThrows(RuntimeException.class,
                () -> service.decryptFromJson(fixed, "fedcba0987654321"));
        assertEquals("SM4-CBC 解密失败", wrongKey.getMessage());
    }
}
