/*
 * Formats and parses millisecond-precision timestamp strings in one pattern pinned to the
 * Asia/Shanghai zone, so the generator, parser and current-time source all share one formatter and
 * zone. ReplayAttackValidator parses incoming strings with parse and compares them against now().
 */
package com.quanovio.atp.security.tool;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * 时间戳生成工具类
 *
 * 使用示例：
 * String timestamp = TimestampGenerator.generate();
 * LocalDateTime dateTime = TimestampGenerator.parse(timestamp);
 */
public final class TimestampGenerator {

    private TimestampGenerator() {
        // 工具类，不允许实例化
    }

    /**
     * 时间格式化模式（精确到毫秒）
     * 格式：yyyy-MM-dd HH:mm:ss.SSS
     * 示例：2025-09-10 15:30:15.123
     */
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * A fixed zone keeps generate() and now() independent of the JVM default zone.
     */
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /**
     * 统一的格式化器（线程安全）
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern(PATTERN)
            .withZone(ZONE);

    /**
     * 生成当前时间戳字符串
     *
     * @return 格式化的时间戳字符串，格式为 "yyyy-MM-dd HH:mm:ss.SSS"
     */
    public static String generate() {
        return LocalDateTime.now(ZONE).format(FORMATTER);
    }

    // 按统一格式解析时间戳字符串
    public static LocalDateTime parse(String timestamp) {
        // Input must match the pattern exactly, including three millisecond digits; otherwise
        // LocalDateTime.parse throws DateTimeParseException.
        return LocalDateTime.parse(timestamp, FORMATTER);
    }

    // 获取指定时区的当前时间
    public static LocalDateTime now() {
        return LocalDateTime.now(ZONE);
    }

    /**
     * 获取时间格式化器
     *
     * @return 格式化器实例
     */
    public static DateTimeFormatter getFormatter() {
        // DateTimeFormatter is immutable, so callers can share this single instance across
        // threads.
        return FORMATTER;
    }
}
