/*
 * Implements CacheManager over one JedisCluster, which owns its node connections, so each method
 * is a direct call with nothing to borrow or close. getJedisPool returns null here and
 * getJedisCluster returns the cluster, the reverse of RedisManager.
 */
package com.quanovio.plugin.cache;

import java.util.List;
import java.util.Set;

import org.springframework.core.convert.support.DefaultConversionService;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

/**
 * Redis 集群：命令经 JedisCluster 路由到 key 所在的节点
 */
public class RedisClusterManager implements CacheManager {

    private final JedisCluster jedisCluster;

    public RedisClusterManager(JedisCluster jedisCluster) {
        this.jedisCluster = jedisCluster;
    }

    @Override
    public void set(byte[] key, byte[] value) {
        jedisCluster.set(key, value);
    }

    @Override
    public void set(byte[] key, byte[] value, int expire) {
        // Redis SETEX takes the seconds before the value, hence the different argument order from
        // set(key, value, expire).
        jedisCluster.setex(key, expire, value);
    }

    @Override
    public byte[] get(byte[] key) {
        return jedisCluster.get(key);
    }

    @Override
    public void del(byte[] key) {
        jedisCluster.del(key);
    }

    /**
     * 集群下 pattern 须带 hash tag，如 {user}*
     */
    @Override
    public Set<byte[]> keys(String pattern) {
        return jedisCluster.keys(pattern.getBytes());
    }

    @Override
    public Long getExpireTimeByKey(byte[] key) {
        return jedisCluster.ttl(key);
    }

    @Override
    public Long incr(byte[] key) {
        return jedisCluster.incr(key);
    }

    @Override
    public Long incrBy(byte[] key, long num) {
        return jedisCluster.incrBy(key, num);
    }

    @Override
    public Long rpush(byte[] key, byte[] value) {
        return jedisCluster.rpush(key, value);
    }

    @Override
    public String lpop(String key) {
        return jedisCluster.lpop(key);
    }

    @Override
    public Long llen(String key) {
        return jedisCluster.llen(key);
    }

    @Override
    public Long setnx(byte[] key, byte[] value) {
        return jedisCluster.setnx(key, value);
    }

    @Override
    public byte[] getSet(byte[] key, byte[] value) {
        return jedisCluster.getSet(key, value);
    }

    /**
     * The popped element is converted with Spring's shared conversion service, so "42" with
     * Integer.class gives 42; a target type with no converter throws.
     */
    @Override
    public <T> T blpop(String key, int waitSeconds, Class<T> clazz) {
        // Under BLPOP rules, a waitSeconds of 0 blocks with no limit; on timeout the reply is null
        // or empty, and null is returned.
        List<String> popped = jedisCluster.blpop(waitSeconds, key);
        // 返回值为 [key, element]
        return popped == null || popped.isEmpty() ? null
                : DefaultConversionService.getSharedInstance().convert(popped.get(1), clazz);
    }

    @Override
    public Long expire(String key, int seconds) {
        // The String key is turned into bytes to use the byte-array form of EXPIRE.
        return jedisCluster.expire(key.getBytes(), seconds);
    }

    @Override
    public JedisPool getJedisPool() {
        // Cluster mode has no pool; raw access goes through getJedisCluster instead.
        return null;
    }

    @Override
    public JedisCluster getJedisCluster() {
        return jedisCluster;
    }
}
