/*
 * Wraps Spring's SerializationUtils so cache values become JDK-serialized bytes and back; the two
 * methods are each other's inverse.
 */
package com.quanovio.plugin.common.util;

/**
 * 缓存值的序列化与反序列化（JDK 序列化）
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static byte[] serializeSlightly(Object object) {
        return org.springframework.util.SerializationUtils.serialize(object);
    }

    public static Object deserializeSlightly(byte[] bytes) {
        return org.springframework.util.SerializationUtils.deserialize(bytes);
    }
}
