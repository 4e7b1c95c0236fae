/*
 * Byte-key Redis operations that RedisManager carries out over a pool and RedisClusterManager over
 * a cluster, plus default methods built from them for counters with a lifetime.
 */
package com.quanovio.plugin.cache;

import java.util.Set;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

/**
 * Redis 连接管理：每个方法执行同名的 Redis 命令，过期时间单位为秒
 */
public interface CacheManager {

    void set(byte[] key, byte[] value);

    void set(byte[] key, byte[] value, int expire);

    byte[] get(byte[] key);

    void del(byte[] key);

    Set<byte[]> keys(String pattern);

    /**
     * 剩余过期时间（秒）
     */
    Long getExpireTimeByKey(byte[] key);

    Long incr(byte[] key);

    default Long incrExpireTime(byte[] key, int expire) {
        return incrExpireTimeBy(key, 1, expire);
    }

    Long incrBy(byte[] key, long num);

    /**
     * Increments and then sets the lifetime as two separate commands, so every call restarts the
     * expiry; with expire 1800, a counter lives 1800 seconds past its latest increment.
     */
    default Long incrExpireTimeBy(byte[] key, long num, int expire) {
        Long value = incrBy(key, num);
        expire(new String(key), expire);
        return value;
    }

    /**
     * 计数器当前值，不存在时为 null
     */
    default Long getIncr(byte[] key) {
        byte[] value = get(key);
        // Counters are stored as decimal text, so the bytes "5" parse to 5L; a non-numeric value
        // throws NumberFormatException.
        return value == null ? null : Long.valueOf(new String(value));
    }

    Long rpush(byte[] key, byte[] value);

    String lpop(String key);

    Long llen(String key);

    Long setnx(byte[] key, byte[] value);

    byte[] getSet(byte[] key, byte[] value);

    /**
     * 最多等待 waitSeconds 秒弹出队首元素并转换为 clazz，超时返回 null
     */
    <T> T blpop(String key, int waitSeconds, Class<T> clazz);

    Long expire(String key, int seconds);

    JedisPool getJedisPool();

    JedisCluster getJedisCluster();
}
