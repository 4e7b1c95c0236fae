/*
 * Formats a Date as text with millisecond precision, building a new SimpleDateFormat on each call
 * so threads share no formatter state.
 */
package com.quanovio.portalcommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtil {

    private static final String PATTERN_WITH_MS = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateUtil() {
    }

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String formatDateWithMS(Date date) {
        return new SimpleDateFormat(PATTERN_WITH_MS).format(date);
    }
}
