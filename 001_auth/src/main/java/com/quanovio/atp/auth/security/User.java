/*
 * Spring Security user rebuilt from a token's claims. JwtTokenProvider passes its authorities to
 * both the principal and the authentication token.
 */
package com.quanovio.atp.auth.security;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 认证用户：角色如 ADMIN，权限为 ROLE_ADMIN
 */
@Data
public class User implements UserDetails {

    private static final long serialVersionUID = 2296130146286128046L;

    private String username;

    private String password;

    private List<String> roles;

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // Each role is trimmed before the prefix goes on, so " ADMIN" from a spaced comma list
        // becomes ROLE_ADMIN; the list is rebuilt on every call.
        return roles.stream().map(role -> new SimpleGrantedAuthority("ROLE_" + role.trim())).collect(Collectors.toList());
    }

    /**
     * This and the three flags below always return true, so Spring's account status checks never
     * reject this type.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
