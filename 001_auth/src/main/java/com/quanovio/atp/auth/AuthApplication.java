/*
 * Boots the auth service, scanning every package under the atp base package and loading MyBatis
 * mappers from the auth mapper package. It defines the beans the security and token code share: a
 * BCrypt password encoder, the username lookup that authentication calls, and one cache client on
 * a single Redis pool, which JwtTokenProvider uses to write and read live tokens.
 */
package com.quanovio.atp.auth;

import com.quanovio.atp.auth.security.UserRepository;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.cache.RedisManager;
import com.quanovio.plugin.cache.impl.CacheClientImpl;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

import redis.clients.jedis.JedisPool;

/**
 * 鉴权服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.quanovio.atp")
@MapperScan("com.quanovio.atp.auth.mapper")
public class AuthApplication {

    public static void main(String[] args) {
        SpringApplication.run(AuthApplication.class, args);
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt salts each hash, so two hashes of the same input differ and a stored password can
        // only be checked through matches(), never by comparing strings.
        return new BCryptPasswordEncoder();
    }

    /**
     * 认证时按用户名加载启用状态的用户
     */
    @Bean
    public UserDetailsService userDetailsService(UserRepository userRepository) {
        // An empty Optional becomes UsernameNotFoundException, the exception Spring Security's
        // authentication expects for an unknown name.
        return username -> userRepository.findByUsername(username)
                .orElseThrow(() -> new UsernameNotFoundException("Username " + username + " not found"));
    }

    @Bean
    public CacheClient cacheClient(@Value("${redis.host:127.0.0.1}") String host, @Value("${redis.port:6379}") int port) {
        CacheClient cacheClient = new CacheClientImpl();
        cacheClient.setCacheManager(new RedisManager(new JedisPool(host, port)));
        return cacheClient;
    }
}
