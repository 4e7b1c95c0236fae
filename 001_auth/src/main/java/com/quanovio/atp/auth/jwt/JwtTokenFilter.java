/*
 * Authenticates each request from its token header before the rest of the chain runs: resolveToken
 * reads the header, validateToken checks the signature, the expiry and the cache entry, and
 * getAuthentication fills the security context.
 */
package com.quanovio.atp.auth.jwt;

import com.quanovio.atp.auth.exception.InvalidJwtAuthenticationException;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 从请求头的 token 认证每个请求；无效的 token 不认证，由访问规则拒绝
 */
public class JwtTokenFilter extends GenericFilterBean {

    private final JwtTokenProvider jwtTokenProvider;

    public JwtTokenFilter(JwtTokenProvider jwtTokenProvider) {
        this.jwtTokenProvider = jwtTokenProvider;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String token = jwtTokenProvider.resolveToken((HttpServletRequest) request);
        try {
            // A missing header gives null and skips the cache lookup; validateToken returns true
            // or throws, never false.
            if (token != null && jwtTokenProvider.validateToken(token)) {
                SecurityContextHolder.getContext().setAuthentication(jwtTokenProvider.getAuthentication(token));
            }
        } catch (InvalidJwtAuthenticationException e) {
            // Clearing drops any authentication already on this thread, so a bad token cannot ride
            // on an earlier one.
            SecurityContextHolder.clearContext();
        }
        // Reached on every path, including refusals; the request always continues down the chain.
        chain.doFilter(request, response);
    }
}
