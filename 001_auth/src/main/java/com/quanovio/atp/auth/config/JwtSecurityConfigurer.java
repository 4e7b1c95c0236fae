/*
 * Attaches JwtTokenFilter to a Spring Security filter chain. Whoever applies this configurer to
 * HttpSecurity supplies the shared JwtTokenProvider, and configure runs while the chain is being
 * built.
 */
package com.quanovio.atp.auth.config;

import com.quanovio.atp.auth.jwt.JwtTokenFilter;
import com.quanovio.atp.auth.jwt.JwtTokenProvider;

import org.springframework.security.config.annotation.SecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * 在过滤链中加入 JWT 过滤器
 */
public class JwtSecurityConfigurer extends SecurityConfigurerAdapter<DefaultSecurityFilterChain, HttpSecurity> {

    private final JwtTokenProvider jwtTokenProvider;

    public JwtSecurityConfigurer(JwtTokenProvider jwtTokenProvider) {
        this.jwtTokenProvider = jwtTokenProvider;
    }

    @Override
    public void configure(HttpSecurity http) {
        // Running before the username/password filter means the token's Authentication is already
        // in the context when later filters and the access rules read it; each chain build gets
        // its own filter instance.
        http.addFilterBefore(new JwtTokenFilter(jwtTokenProvider), UsernamePasswordAuthenticationFilter.class);
    }
}
