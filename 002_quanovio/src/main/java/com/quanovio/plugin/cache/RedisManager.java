/*
 * Implements CacheManager for a single Redis server by sending every command through execute,
 * which borrows one connection from the pool per call and gives it back afterwards. No connection
 * is held between calls, so a pair such as incrBy followed by expire can run on different
 * connections and is not atomic. getJedisCluster returns null here, while getJedisPool exposes the
 * pool.
 */
package com.quanovio.plugin.cache;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.springframework.core.convert.support.DefaultConversionService;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

/**
 * 单机 Redis：每次调用从 JedisPool 取连接，用完归还
 */
public class RedisManager implements CacheManager {

    private final JedisPool jedisPool;

    public RedisManager(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    /**
     * Try-with-resources closes the pooled Jedis, which returns it to the pool even when the
     * command throws, so a failing call leaves no connection checked out.
     */
    private <R> R execute(Function<Jedis, R> command) {
        try (Jedis jedis = jedisPool.getResource()) {
            return command.apply(jedis);
        }
    }

    @Override
    public void set(byte[] key, byte[] value) {
        // The reply is discarded; execute serves only to borrow and return the connection.
        execute(jedis -> jedis.set(key, value));
    }

    @Override
    public void set(byte[] key, byte[] value, int expire) {
        execute(jedis -> jedis.setex(key, expire, value));
    }

    @Override
    public byte[] get(byte[] key) {
        return execute(jedis -> jedis.get(key));
    }

    @Override
    public void del(byte[] key) {
        execute(jedis -> jedis.del(key));
    }

    @Override
    public Set<byte[]> keys(String pattern) {
        return execute(jedis -> jedis.keys(pattern.getBytes()));
    }

    @Override
    public Long getExpireTimeByKey(byte[] key) {
        return execute(jedis -> jedis.ttl(key));
    }

    @Override
    public Long incr(byte[] key) {
        return execute(jedis -> jedis.incr(key));
    }

    @Override
    public Long incrBy(byte[] key, long num) {
        return execute(jedis -> jedis.incrBy(key, num));
    }

    @Override
    public Long rpush(byte[] key, byte[] value) {
        return execute(jedis -> jedis.rpush(key, value));
    }

    @Override
    public String lpop(String key) {
        return execute(jedis -> jedis.lpop(key));
    }

    @Override
    public Long llen(String key) {
        return execute(jedis -> jedis.llen(key));
    }

    @Override
    public Long setnx(byte[] key, byte[] value) {
        return execute(jedis -> jedis.setnx(key, value));
    }

    @Override
    public byte[] getSet(byte[] key, byte[] value) {
        return execute(jedis -> jedis.getSet(key, value));
    }

    @Override
    public <T> T blpop(String key, int waitSeconds, Class<T> clazz) {
        // The borrowed connection stays checked out for the whole wait, up to waitSeconds, so each
        // waiting blpop ties up one pool connection.
        List<String> popped = execute(jedis -> jedis.blpop(waitSeconds, key));
        // 返回值为 [key, element]
        return popped == null || popped.isEmpty() ? null
                : DefaultConversionService.getSharedInstance().convert(popped.get(1), clazz);
    }

    @Override
    public Long expire(String key, int seconds) {
        // Unlike the cluster version, the String key goes straight to Jedis without conversion.
        return execute(jedis -> jedis.expire(key, seconds));
    }

    @Override
    public JedisPool getJedisPool() {
        return jedisPool;
    }

    @Override
    public JedisCluster getJedisCluster() {
        // Single-server mode has no cluster; getJedisPool is the raw handle here.
        return null;
    }
}
