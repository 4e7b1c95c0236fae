/*
 * Rejects a request when its timestamp or nonce string is missing, cannot be parsed, or lies more
 * than five minutes from the current Shanghai time, then passes the nonce to checkAndStoreNonce
 * for subclasses to handle. Because validate is final, subclasses cannot change this order of
 * checks.
 */
package com.quanovio.atp.security.tool;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * 重放校验抽象类
 * <p>子类可实现自定义的 checkAndStoreNonce() 方法
 */
public abstract class ReplayAttackValidator {

    // 时间窗口（5分钟）
    public static final long TIME_WINDOW_MS = Duration.ofMinutes(5).toMillis();

    // 随机串有效期（10分钟）
    public static final int NONCE_TTL_SECONDS = 600;

    /**
     * 校验重放攻击防护参数
     *
     * @param reTimeStamp 请求时间戳
     * @param reStr       随机唯一标识
     */
    public final void validate(String reTimeStamp, String reStr) {
        // Both parameters are checked before any parsing, so a null or empty value fails at once
        // with a message naming that parameter.
        if (reTimeStamp == null || reTimeStamp.isEmpty()) {
            throw new IllegalArgumentException("重放防护参数缺失: reTimeStamp");
        }
        if (reStr == null || reStr.isEmpty()) {
            throw new IllegalArgumentException("重放防护参数缺失: reStr");
        }

        // 1️⃣ 时间戳有效性校验
        LocalDateTime requestTime;
        try {
            // The timestamp must use TimestampGenerator's pattern; any parse error is rethrown as
            // IllegalArgumentException carrying the raw string.
            requestTime = TimestampGenerator.parse(reTimeStamp);
        } catch (Exception e) {
            throw new IllegalArgumentException("时间戳格式错误: " + reTimeStamp);
        }

        // Taken in the same fixed zone used by parse, so both values are Shanghai local times.
        LocalDateTime now = TimestampGenerator.now();
        long diffMs = Duration.between(requestTime, now).toMillis();

        // The absolute value rejects requests too far ahead as well as too old: 4 minutes ahead
        // gives diffMs -240000, abs 240000, within 300000; 6 minutes old gives 360000 and fails.
        if (Math.abs(diffMs) > TIME_WINDOW_MS) {
            throw new IllegalArgumentException("请求已过期或时间偏差过大: " + reTimeStamp);
        }

        // 2️⃣ 随机串重放校验（留给业务子类覆盖）
        checkAndStoreNonce(reStr);
    }

    /**
     * 校验并存储 nonce（防重放）
     * <p>子类可以覆盖此方法实现具体的校验与存储
     *
     * @param reStr 随机唯一标识
     */
    protected void checkAndStoreNonce(String reStr) {
        // 默认实现仅输出提示，需在子类中重写
        System.out.println("校验 Nonce 唯一性并存储需要重新实现！");
    }
}
