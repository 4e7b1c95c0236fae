/*
 * Turns a queue element into bytes by taking String.valueOf and encoding it as UTF-8, so a null
 * element becomes the text "null".
 */
package com.quanovio.plugin.util;

import java.nio.charset.StandardCharsets;

/**
 * 队列元素转换
 */
public final class ConvertUtil {

    private ConvertUtil() {
    }

    /**
     * 元素的文本形式（UTF-8 字节）
     */
    public static byte[] serialize(Object object) {
        return String.valueOf(object).getBytes(StandardCharsets.UTF_8);
    }
}
