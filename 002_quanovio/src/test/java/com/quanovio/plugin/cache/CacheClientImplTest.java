/*
 * Integration tests that run each CacheClientImpl call against two backends. One is a single Redis
 * server reached through RedisManager over a JedisPool; the other is a Redis Cluster reached
 * through RedisClusterManager over a JedisCluster. clients() supplies both backends to every
 * parameterized test. The pool and the cluster connection are static, shared by all tests, and
 * closed once after the last one. Every test builds its keys from a fresh hash-tagged prefix, so
 * runs don't collide and each test's keys land in one cluster slot.
 */
package com.quanovio.plugin.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanovio.plugin.cache.impl.CacheClientImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

/**
 * Runs against the Redis servers that scripts/services.sh starts (settings redis.host, redis.port,
 * redis.cluster.port).
 */
class CacheClientImplTest {

    private static final String HOST = System.getProperty("redis.host", "127.0.0.1");
    private static final JedisPool POOL = new JedisPool(HOST, Integer.getInteger("redis.port", 6379));
    private static final JedisCluster CLUSTER =
            new JedisCluster(new HostAndPort(HOST, Integer.getInteger("redis.cluster.port", 7000)));

    /**
     * Each call builds new clients; a CacheClientImpl gets its backend only through
     * setCacheManager.
     */
    static Stream<CacheClient> clients() {
        return Stream.of(client(new RedisManager(POOL)), cluster());
    }

    private static CacheClient client(CacheManager manager) {
        CacheClient client = new CacheClientImpl();
        client.setCacheManager(manager);
        return client;
    }

    private static CacheClient cluster() {
        return client(new RedisClusterManager(CLUSTER));
    }

    /** One hash tag per call, so that every key of a test lives in one cluster slot. */
    private static String prefix() {
        // nanoTime gives each call a different tag, so keys left by earlier runs don't clash.
        // Redis Cluster hashes only the braced part, so all keys of one test map to one slot.
        return "{t" + System.nanoTime() + "}";
    }

    @AfterAll
    static void close() {
        POOL.close();
        CLUSTER.close();
    }

    @ParameterizedTest
    @MethodSource("clients")
    void valuesExpiryAndDelete(CacheClient client) {
        String p = prefix();
        client.set(p + "a", "value");
        assertEquals("value", client.get(p + "a"));
        assertEquals("value", client.get(p + "a", String.class));
        // -1 means the key exists with no expiry; the three-argument set gives key b a time to
        // live of at most 100.
        assertEquals(-1L, client.getExpireTimeByKey(p + "a"));
        client.set(p + "b", 42, 100);
        // The value comes back as the Integer 42, not as text, so values keep their Java type
        // through the cache.
        assertEquals(42, client.get(p + "b"));
        long ttl = client.getExpireTimeByKey(p + "b");
        assertTrue(ttl > 0 && ttl <= 100);
        // expire returns 1 because the key exists.
        assertEquals(1L, client.expire(p + "a", 50));
        assertTrue(client.getExpireTimeByKey(p + "a") > 0);
        client.delete(p + "a");
        assertNull(client.get(p + "a"));

        // getSet returns the previous value, which is null when the key was absent.
        assertNull(client.getSet(p + "c", "first"));
        assertEquals("first", client.getSet(p + "c", "second"));
        // setnx writes only when the key is absent and returns 1; the second call returns 0 and
        // keeps "x".
        assertEquals(1L, client.setnx(p + "d", "x"));
        assertEquals(0L, client.setnx(p + "d", "y"));
        assertEquals("x", client.get(p + "d"));

        // The pattern d* matches only key d among this prefix's keys.
        assertEquals(Collections.singleton(p + "d"), client.getkeys(p + "d*"));
    }

    @ParameterizedTest
    @MethodSource("clients")
    void getFinalLoadsOnceThenReadsTheCache(CacheClient client) {
        String p = prefix();
        AtomicInteger loads = new AtomicInteger();
        // The loader receives the prefix and "42" and joins them with "+". getFinal stores the
        // result under prefix + "_42", as the direct get on that key confirms.
        CacheExecuterService<String> loader = ids -> {
            loads.incrementAndGet();
            return String.join("+", ids);
        };
        // The second call is answered from the cache, so the loader count stays at 1.
        assertEquals(p + "+42", client.getFinal(loader, p, "42"));
        assertEquals(p + "+42", client.getFinal(loader, p, "42"));
        assertEquals(1, loads.get());
        assertEquals(p + "+42", client.get(p + "_42"));

        CacheExecuterService<String> empty = ids -> {
            loads.incrementAndGet();
            return null;
        };
        // A null result is not cached: both calls run the loader, raising the count from 1 to 3.
        assertNull(client.getFinal(empty, p, "none"));
        assertNull(client.getFinal(empty, p, "none"));
        assertEquals(3, loads.get());
    }

    @ParameterizedTest
    @MethodSource("clients")
    void counters(CacheClient client) {
        String p = prefix();
        // getIncr returns null for a counter that doesn't exist yet.
        assertNull(client.getIncr(p + "n"));
        // incr creates the counter at 1, and incrBy adds 10, giving 11.
        assertEquals(1L, client.incr(p + "n"));
        assertEquals(11L, client.incrBy(p + "n", 10));
        assertEquals(11L, client.getIncr(p + "n"));
        assertEquals(-1L, client.getExpireTimeByKey(p + "n"));
        // incrExpireTime adds one (11 to 12) and sets an expiry on a key that had none.
        assertEquals(12L, client.incrExpireTime(p + "n", 60));
        assertTrue(client.getExpireTimeByKey(p + "n") > 0);
        // On a missing key, incrExpireTimeBy starts from 0, giving 5, and sets the expiry as well.
        assertEquals(5L, client.incrExpireTimeBy(p + "m", 5, 60));
        assertTrue(client.getExpireTimeByKey(p + "m") > 0);
    }

    @ParameterizedTest
    @MethodSource("clients")
    void listCalls(CacheClient client) {
        String p = prefix();
        // rpush returns the list length after the push, and elements of different types can share
        // one list.
        assertEquals(1L, client.rpush(p + "q", "text"));
        assertEquals(2L, client.rpush(p + "q", 7));
        assertEquals(2L, client.llen(p + "q"));
        assertEquals("text", client.lpop(p + "q"));
        // blpop converts the popped element to the given class. On the now-empty list it returns
        // null after waiting up to the timeout.
        assertEquals(Integer.valueOf(7), client.blpop(p + "q", 1, Integer.class));
        assertNull(client.blpop(p + "q", 1, String.class));
        assertNull(client.lpop(p + "q"));
    }

    @ParameterizedTest
    @MethodSource("clients")
    void publishReachesSubscriberAndEvalRuns(CacheClient client) throws Exception {
        String channel = prefix() + "channel";
        CountDownLatch subscribed = new CountDownLatch(1);
        CountDownLatch received = new CountDownLatch(1);
        String[] message = new String[1];
        JedisPubSub pubSub = new JedisPubSub() {
            @Override
            public void onSubscribe(String ch, int count) {
                subscribed.countDown();
            }

            @Override
            public void onMessage(String ch, String msg) {
                message[0] = msg;
                received.countDown();
                // Unsubscribing on the first message ends the blocking subscribe call, so the
                // listener thread can finish and join returns.
                unsubscribe();
            }
        };
        // subscribe blocks its thread until unsubscribe, so it runs apart from the test thread.
        // Redis pub/sub stores no messages, so publish waits for the subscribed latch; otherwise
        // the message could go out before anyone listens.
        Thread listener = new Thread(() -> client.subscribe(pubSub, channel));
        listener.start();
        assertTrue(subscribed.await(5, TimeUnit.SECONDS));
        client.publish(channel, "hello");
        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertEquals("hello", message[0]);
        listener.join(5000);

        String key = prefix() + "k";
        // The script sets the key from KEYS[1] and ARGV[1] and returns its value, so eval passes
        // keys and arguments in separately.
        Object result = client.eval("redis.call('set', KEYS[1], ARGV[1]); return redis.call('get', KEYS[1])",
                Collections.singletonList(key), Collections.singletonList("v"));
        assertEquals("v", result);
    }

    @Test
    void clusterManagerSwitchesTheClientToClusterPaths() {
        // A RedisManager leaves the client in single-node mode and exposes the pool it was given.
        CacheClient single = client(new RedisManager(POOL));
        assertFalse(single.isCluster());
        assertEquals(POOL, single.getJedisPool());

        CacheClient cluster = cluster();
        assertTrue(cluster.isCluster());
        assertEquals(CLUSTER, cluster.getJedisCluster());
        String p = prefix();
        cluster.set(p + "x1", 1);
        cluster.set(p + "x2", 2);
        // On the cluster, getkeys still finds both keys; the shared hash tag keeps them in one
        // slot.
        Set<String> keys = cluster.getkeys(p + "x*");
        assertEquals(new HashSet<>(Arrays.asList(p + "x1", p + "x2")), keys);
    }
}
