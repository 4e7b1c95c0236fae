/*
 * Keeps a single key string in memory under one fixed name in a concurrent map. At startup the key
 * comes from the configured property, or is randomly generated if that property is blank.
 * rotateKey replaces it with a new random value, and callers read it through getCurrentKey.
 */
package com.quanovio.atp.base.decrypt;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @Description: 密钥管理服务 - 管理获取到的密钥
 */
@Service
public class KeyManagerService {
    private static final Logger log = LoggerFactory.getLogger(KeyManagerService.class);
    
    // 保存获取到的密钥
    private final ConcurrentHashMap<String, String> activeKeys = new ConcurrentHashMap<>();
    
    // 默认密钥名称
    private static final String DEFAULT_KEY_NAME = "defaultKey";
    
    /**
     * When the property is absent or set to an empty value, the init branch generates a key.
     */
    @Value("${encryption.default.key:}")
    private String initialKey;
    
    private final SecureRandom secureRandom = new SecureRandom();
    
    /**
     * Runs once after property injection, so the map already holds the key before any bean calls
     * getCurrentKey.
     */
    @PostConstruct
    public void keyManagerServiceInit() {
        // 初始化时使用配置文件中的初始密钥，如果没有则生成新密钥
        if (initialKey != null && !initialKey.isEmpty()) {
            activeKeys.put(DEFAULT_KEY_NAME, initialKey);
        } else {
            rotateKey();
        }
        log.info("密钥管理服务初始化完成");
    }
    
    /**
     * 获取当前密钥
     * @return 当前密钥字符串
     */
    public String getCurrentKey() {
        // getOrDefault evaluates its argument first, so a random key is generated on every call
        // even when the entry exists. On a miss, the generated key is returned but not stored, so
        // two misses yield different keys.
        return activeKeys.getOrDefault(DEFAULT_KEY_NAME, generateRandomKey());
    }
    
    /**
     * 生成随机密钥
     * @return Base64编码的随机密钥字符串
     */
    private String generateRandomKey() {
        // Sixteen bytes encode to a 24-character Base64 string: six 4-character groups, the last
        // ending in two padding characters.
        byte[] keyBytes = new byte[16]; // 16字节 = 128位
        secureRandom.nextBytes(keyBytes);
        return Base64.getEncoder().encodeToString(keyBytes);
    }
    
    /**
     * 轮换密钥
     */
    public void rotateKey() {
        String newKey = generateRandomKey();
        // put overwrites the previous entry, so the old key is not kept and later readers see only
        // the new one.
        activeKeys.put(DEFAULT_KEY_NAME, newKey);
        
        log.info("随机密钥已生成");
    }
}
