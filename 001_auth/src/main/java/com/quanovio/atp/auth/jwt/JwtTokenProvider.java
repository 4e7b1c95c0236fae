/*
 * Issues, reads and checks signed tokens that carry a username and a role list. createToken signs
 * a token and also stores it in the shared cache under its own text, with the same lifetime as its
 * exp claim. validateToken demands a good signature, an unexpired claim and that cache entry, so
 * deleting the entry revokes a token before it expires. getAuthentication rebuilds the principal
 * from the claims alone, and JwtTokenFilter calls it only after validateToken succeeds.
 */
package com.quanovio.atp.auth.jwt;

import com.quanovio.atp.auth.config.AbilityJwtProperties;
import com.quanovio.atp.auth.exception.InvalidJwtAuthenticationException;
import com.quanovio.atp.auth.security.User;
import com.quanovio.plugin.cache.CacheClient;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * JWT 生成、解析与校验；有效的 token 同时保存在缓存中，注销即删除
 */
@Component
public class JwtTokenProvider {

    private static final String ROLES = "roles";

    @Autowired
    private AbilityJwtProperties abilityJwtProperties;

    @Autowired
    private CacheClient cacheClient;

    /**
     * The key is rebuilt on each call from the UTF-8 bytes of secretKey; Keys.hmacShaKeyFor throws
     * WeakKeyException below 32 bytes, and the HMAC strength follows the key length.
     */
    private Key signingKey() {
        return Keys.hmacShaKeyFor(abilityJwtProperties.getSecretKey().getBytes(StandardCharsets.UTF_8));
    }

    public String createToken(String username, List<String> roles) {
        Date now = new Date();
        long validity = abilityJwtProperties.getValidityInMs();
        String token = Jwts.builder()
                .setSubject(username)
                .claim(ROLES, roles)
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + validity))
                .signWith(signingKey())
                .compact();
        // The token itself is the cache key and the username its value; the milliseconds become
        // seconds, so the default 3600000 gives 3600 and the entry lapses with the exp claim.
        cacheClient.set(token, username, (int) (validity / 1000));
        return token;
    }

    public String resolveToken(HttpServletRequest request) {
        return request.getHeader(abilityJwtProperties.getHeadTokenKey());
    }

    /**
     * Signature and expiry are checked first, then the cache, so a well-signed, unexpired token
     * still fails once logout removes its entry, and an expired one fails even while still cached.
     */
    public boolean validateToken(String token) {
        try {
            parse(token);
        } catch (JwtException | IllegalArgumentException e) {
            throw new InvalidJwtAuthenticationException("Expired or invalid JWT token");
        }
        if (cacheClient.get(token) == null) {
            throw new InvalidJwtAuthenticationException("JWT token is logged out or expired");
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public Authentication getAuthentication(String token) {
        // Parses again without the cache check, so it relies on validateToken having passed first.
        Claims claims = parse(token);
        User user = new User();
        user.setUsername(claims.getSubject());
        // The roles claim comes back from the token's JSON as a plain List of strings.
        user.setRoles(claims.get(ROLES, List.class));
        org.springframework.security.core.userdetails.User principal =
                new org.springframework.security.core.userdetails.User(user.getUsername(), "", user.getAuthorities());
        return new UsernamePasswordAuthenticationToken(principal, token, user.getAuthorities());
    }

    private Claims parse(String token) {
        return Jwts.parserBuilder().setSigningKey(signingKey()).build().parseClaimsJws(token).getBody();
    }
}
