package com.quanovio.plugin.cache;

import com.quanovio.plugin.base.annotation.MarkdownDoc;

import java.util.List;
import java.util.Set;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

/**
 * Cache operations keyed by strings. set, get, getSet, setnx and getFinal share one serializer for
 * values. rpush uses a different one, and lpop returns a String. Expire arguments are in seconds,
 * and a missing key reads as null rather than raising an error. setCacheManager must be called
 * before any other method. The type of the manager passed there decides whether publish,
 * subscribe, eval and getkeys go through the cluster or through a pooled single-node connection.
 * getFinal joins its identifiers with underscores to form the cache key and caches what the loader
 * returns.
 */
@MarkdownDoc
public interface CacheClient {
    /**
     * 像缓存中添加一个新的键值对
     *
     * @param key   作为键的字符串
     * @param value 可被序列化的对象
     */
    void set(String key, Object value);

    /**
     * 像缓存中添加一个新的键值对
     *
     * @param key    作为键的字符串
     * @param value  可被序列化的对象
     * @param expire 过期时间(单位为秒)
     */
    void set(String key, Object value, int expire);

    /**
     * 根据指定的key查找缓存中的数据
     *
     * @param key 作为键的字符串
     */
    Object get(String key);

    /**
     * 根据指定的key查找缓存中的数据
     */
    <T> T get(String key,Class<T> requiredType);

    /**
     * 根据指定的key删除缓存中的数据
     *
     * @param key 作为键的字符串
     */
    void delete(String key);

    /**
     * 根据指定的key查找1.如果缓存中有数据直接返回数据,2.如果缓存中没有数据则调用本地数据查询器的查询数据方法
     *
     * @param executer         数据查询器接口要求的接口实现类
     * @param queryIdentifiers 查询索引
     * @return 查询出的数据
     */
    <T> T getFinal(CacheExecuterService<T> executer, String... queryIdentifiers);

    /**
     * 根据指定的key查找缓存中匹配指定规则的所有key
     *
     * @param pattern key规则
     */
    Set<String> getkeys(String pattern);

    /**
     * 获取指定key的过期时间
     *
     * @param key 指定的key
     */
    Long getExpireTimeByKey(String key);

    /**
     * 对指定的key执行所增1的操作
     *
     * @param key 指定的key
     */
    Long incr(String key);

    /**
     * 对指定的key执行所增1操作，并设置过期时间
     *
     * @param key    指定的key
     * @param expire 过期时间(单位为秒)
     */
    Long incrExpireTime(String key, int expire);

    /**
     * 对指定的key执行所增指定数量
     *
     * @param key 指定的key
     * @param num 要增加的数量
     */
    Long incrBy(String key, long num);

    /**
     * 对指定的key执行所增指定数量，并设置过期时间
     *
     * @param key 指定的key
     * @param num 要增加的数量
     * @param expire 过期时间(单位为秒)
     */
    Long incrExpireTimeBy(String key, long num, int expire);

    /**
     * 获取指定key的当前数值
     *
     * @param key 指定的key
     */
    Long getIncr(String key);

    /**
     * 像指定key的list的尾部插入参数obj
     *
     * @param key 指定key
     * @param obj 要添加的参数
     */
    Long rpush(String key, Object obj);

    /**
     * 弹出指定key队列的首部
     *
     * @param key 指定key
     */
    String lpop(String key);

    /**
     * 获取指定key队列的长度
     *
     * @param key 指定key
     */
    Long llen(String key);

    /**
     * 指定key如果存在则不进行插入，插入成功返回1，否则返回0
     *
     * @param key   指定key
     * @param value 指定的值
     * @return 是否插入成功
     */
    Long setnx(String key, Object value);


    /**
     * 设置缓存,没有设置超时时间(谨慎使用，如想统一使用代码 use set() replace)
     *
     * @param key   键
     * @param value 值
     */
    @Deprecated
    void put(String key, Object value);

    /**
     * 设置缓存(谨慎使用，如想统一使用代码 use set() replace)
     *
     * @param key        键
     * @param value      值
     * @param expireTime 超时时间
     */
    @Deprecated
    void put(String key, Object value, int expireTime);

    /**
     * 设置新值并获取老值
     *
     * @param key   指定的key
     * @param value 指定的值
     */
    Object getSet(String key, Object value);

    /**
     * 获取缓存连接池
     */
    JedisPool getJedisPool();

    /**
     * 获取缓存集群连接池
     */
    JedisCluster getJedisCluster();

    /**
     * 链接配置信息
     * @param cacheManager 配置信息
     */
    void setCacheManager(CacheManager cacheManager);

    /**
     * 阻塞获取数据
     * @param key redis中key
     * @param waitSeconds 阻塞等待时间
     * @param clazz 数据Type
     */
     <T> T blpop(String key, int waitSeconds, Class<T> clazz);
    /**
     * 设置key的过期时间
     */
    Long expire(String key, int seconds);

    /**
     * 判断连接器是否为集群
     */
    boolean isCluster();

    /**
     * 发布一个channel 信息
     */
    void publish(String channel, String value);

    /**
     * 接收一个channel
     */
    void subscribe(JedisPubSub jedisPubSub, String channel);

    /**
     * 执行redis.call命令
     * @param script lua脚本
     * @param keys redis中list key
     * @param args 参数
     */
    Object eval(String script, List<String> keys, List<String> args);

}
