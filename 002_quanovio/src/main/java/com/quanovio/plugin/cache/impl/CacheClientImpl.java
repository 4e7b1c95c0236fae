/*
 * Maps the string-and-object cache API onto a CacheManager by turning keys into bytes with the
 * platform default charset and values into bytes through SerializationUtils. setCacheManager must
 * run before any other method, since nearly every call dereferences the manager, and it also fixes
 * whether publish, subscribe, eval and getkeys use the JedisCluster or a pooled Jedis. getFinal
 * adds a read-through path: a cache hit is deserialized, while a miss asks the supplied executer
 * and stores any non-empty result without expiry.
 */
package com.quanovio.plugin.cache.impl;

import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.cache.CacheExecuterService;
import com.quanovio.plugin.cache.CacheManager;
import com.quanovio.plugin.cache.RedisClusterManager;
import com.quanovio.plugin.common.util.SerializationUtils;
import com.quanovio.plugin.util.ConvertUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

public class CacheClientImpl implements CacheClient {

    private static final Logger log = LoggerFactory.getLogger(CacheClientImpl.class);

    /**
     * Only setCacheManager changes this flag, and it only ever sets it to true.
     */
    private boolean isCluster = false;

    private CacheManager cacheManager;

    @Override
    public boolean isCluster() {
        return isCluster;
    }

    @Override
    public void publish(String channel, String value) {
        // The cluster branch has no try/catch, so its exceptions reach the caller, while the pool
        // branch logs and swallows them.
        if (this.isCluster()) {
            this.getJedisCluster().publish(channel, value);
        } else {
            // try-with-resources closes the Jedis, which hands the connection back to the pool
            // even when publish throws.
            try (Jedis jedis = getJedisPool().getResource()) {
                jedis.publish(channel, value);
            } catch (Exception e) {
                log.error("publish channel error,{} --- {}", channel, e.getMessage());
            }
        }
    }

    @Override
    public void subscribe(JedisPubSub jedisPubSub, String channel) {
        if (this.isCluster()) {
            this.getJedisCluster().subscribe(jedisPubSub, channel);
        } else {
            try (Jedis jedis = getJedisPool().getResource()) {
                // Jedis subscribe blocks the calling thread until the JedisPubSub unsubscribes,
                // and the connection stays borrowed for that whole time.
                jedis.subscribe(jedisPubSub, channel);
            } catch (Exception e) {
                log.error("subscribe channel error,{} --- {}", channel, e.getMessage());
            }
        }
    }

    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        if (this.isCluster()) {
            return this.getJedisCluster().eval(script, keys , args);
        } else {
            try (Jedis jedis = getJedisPool().getResource()) {
                return jedis.eval(script, keys, args);
            } catch (Exception e) {
                log.error("redis eval error --- {}", e.getMessage());

                // Unlike publish and subscribe, eval logs the error and then rethrows it, so
                // callers still see the failure.
                throw e;
            }
        }
    }


    public CacheManager getCacheManager() {
        return cacheManager;
    }

    @Override
    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
        // The manager's runtime type decides the mode, so a cluster manager has to be an instance
        // of RedisClusterManager.
        if (cacheManager instanceof RedisClusterManager) {
            isCluster = true;
        }
    }


    @Override
    public void set(String key, Object value) {
        // A null key throws NullPointerException here, before the manager is reached.
        cacheManager.set(key.getBytes(), SerializationUtils.serializeSlightly(value));
    }

    @Override
    public void put(String key, Object value) {
        cacheManager.set(key.getBytes(), SerializationUtils.serializeSlightly(value));
    }

    @Override
    public void set(String key, Object value, int expire) {
        cacheManager.set(key.getBytes(), SerializationUtils.serializeSlightly(value), expire);
    }

    @Override
    public void put(String key, Object value, int expire) {
        cacheManager.set(key.getBytes(), SerializationUtils.serializeSlightly(value), expire);
    }

    @Override
    public Object get(String key) {
        byte[] value = cacheManager.get(key.getBytes());
        return (value == null) ? null : SerializationUtils.deserializeSlightly(value);
    }


    @Override
    public <T> T get(String key, Class<T> requiredType) {
        byte[] value = cacheManager.get(key.getBytes());
        // The cast is unchecked, so a type mismatch shows up only where the caller uses the
        // result, not inside this method.
        return (value == null) ? null : (T) SerializationUtils.deserializeSlightly(value);
    }

    @Override
    public void delete(String key) {
        cacheManager.del(key.getBytes());
    }

    @Override
    public <T> T getFinal(CacheExecuterService<T> executer,
                          String... key) {
        // The parts are joined with underscores, so ("user", "42") becomes the cache key
        // "user_42".
        String finalKey = getFinalKey(key);
        log.debug("finalKey=" + finalKey);
        byte[] value = cacheManager.get(finalKey.getBytes());
        // An empty byte array counts as a miss, just like an absent key.
        if (value != null && value.length != 0) {
            Object obj = SerializationUtils.deserializeSlightly(value);
            log.debug("value=" + obj);
            return (T) obj;
        } else {
            log.debug("数据在缓存中不存在！执行本地数据查询器查询数据");
            // The executer receives the original parts, not the joined key.
            Object obj = executer.getParamFromDb(key);
            // A null result or an empty string is never cached, so the next call for the same key
            // queries the executer again.
            if (obj != null && !"".equals(obj)) {
                log.debug("value=" + obj.toString());
                // The value is stored through put with no expiry, so it stays until it is deleted
                // or overwritten.
                this.put(finalKey, obj);
                return (T) obj;
            } else {
                log.debug("数据在数据库中不存在！");
                return null;
            }
        }
    }

    private String getFinalKey(String... key) {
        StringBuffer fkey = new StringBuffer();
        for (String s : key) {
            fkey.append(s);
            fkey.append("_");
        }
        // This drops the trailing underscore; with zero parts the length is 0, and setLength(-1)
        // throws StringIndexOutOfBoundsException.
        fkey.setLength(fkey.length() - 1);
        return fkey.toString();
    }

    @Override
    public Set<String> getkeys(String pattern) {
        if (isCluster()) {
            // The cluster returns string keys directly, while the single-node path gets byte
            // arrays and decodes them with the default charset.
            return getCacheManager().getJedisCluster().keys(pattern);
        } else {
            Set<byte[]> setByte = getCacheManager().keys(pattern);
            Set<String> keys = new HashSet<>();
            for (byte[] b : setByte) {
                keys.add(new String(b));
            }
            return keys;
        }
    }

    /**
     * 获取key的过期时间
     */
    @Override
    public Long getExpireTimeByKey(String key) {
        return cacheManager.getExpireTimeByKey(key.getBytes());
    }

    /**
     * 自增1
     */
    @Override
    public Long incr(String key) {
        return cacheManager.incr(key.getBytes());
    }

    /**
     * 自增1，并设置过期时间
     *
     * @param key    key值
     * @param expire 过期时间
     */
    @Override
    public Long incrExpireTime(String key, int expire) {
        return cacheManager.incrExpireTime(key.getBytes(), expire);
    }

    /**
     * 自增固定数字
     */
    @Override
    public Long incrBy(String key, long num) {
        return cacheManager.incrBy(key.getBytes(), num);
    }

    /**
     * 自增固定数字，并设置过期时间
     *
     * @param key    key值
     * @param num    固定数字
     * @param expire 过期时间
     */
    @Override
    public Long incrExpireTimeBy(String key, long num, int expire) {
        return cacheManager.incrExpireTimeBy(key.getBytes(), num, expire);
    }

    /**
     * 获取自增值
     */
    @Override
    public Long getIncr(String key) {
        return cacheManager.getIncr(key.getBytes());
    }

    @Override
    public Long rpush(String key, Object obj) {
        // List elements are encoded with ConvertUtil rather than SerializationUtils, unlike the
        // set/get pair.
        return cacheManager.rpush(key.getBytes(), ConvertUtil.serialize(obj));
    }

    @Override
    public String lpop(String key) {
        // lpop, llen, blpop and expire pass the String key straight to the manager without
        // converting it to bytes here.
        return cacheManager.lpop(key);
    }

    @Override
    public Long llen(String key) {
        return cacheManager.llen(key);
    }

    @Override
    public Long setnx(String key, Object value) {
        return cacheManager.setnx(key.getBytes(), SerializationUtils.serializeSlightly(value));
    }

    @Override
    public Object getSet(String key, Object value) {
        byte[] bytes = cacheManager.getSet(key.getBytes(), SerializationUtils.serializeSlightly(value));
        // This returns the previous value, deserialized, or null when the key had none.
        return (bytes == null) ? null : SerializationUtils.deserializeSlightly(bytes);
    }

    @Override
    public JedisPool getJedisPool() {
        return cacheManager.getJedisPool();
    }

    @Override
    public JedisCluster getJedisCluster() {
        return cacheManager.getJedisCluster();
    }

    @Override
    public <T> T blpop(String key, int waitSeconds, Class<T> clazz) {
        return cacheManager.blpop(key, waitSeconds, clazz);
    }

    @Override
    public Long expire(String key, int seconds) {
        return cacheManager.expire(key, seconds);
    }

    /**
     * 为key加上以首字符编码为hash tag的前缀
     */
    private static String hashTags(String key) {
        // The tag holds the decimal code of the first character, so "abc" becomes "{97}:abc";
        // Redis Cluster hashes only the braced part, which puts every key sharing a first
        // character in one slot. An empty key throws StringIndexOutOfBoundsException.
        return "{" + (int) key.charAt(0) + "}:" + key;
    }


}
