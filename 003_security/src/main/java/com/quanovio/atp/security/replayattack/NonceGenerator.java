/*
 * Makes replay-protection nonces from a random UUID with its hyphens removed, leaving 32 lowercase
 * hexadecimal characters.
 */
package com.quanovio.atp.security.replayattack;

import java.util.UUID;

/**
 * 防重放随机串生成工具类
 *
 * 使用示例：
 * String reStr = NonceGenerator.generate();
 */
public final class NonceGenerator {

    private NonceGenerator() {
        // 工具类，不允许实例化
    }

    /**
     * 生成随机唯一标识（32位十六进制字符）
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
