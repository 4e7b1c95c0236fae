/*
 * Sets the web security rules for the service. Requests keep no server session, and a fixed list
 * of paths is open to anyone. Each management path group needs one of two roles, and every other
 * path needs any authenticated user. Rules are matched top to bottom, so the open endpoints under
 * /plugin, /mock and /plat are listed before the role rules for those prefixes. Forbidden requests
 * get a JSON body, and the JWT configurer built from the injected token provider is applied last.
 */
package com.quanovio.atp.auth.config;

import com.quanovio.atp.auth.jwt.JwtTokenProvider;
import com.quanovio.portalcommon.enums.AuthUserRoleEnum;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;

/**
 * Spring Security picks up this adapter subclass and calls configure with the shared HttpSecurity
 * builder.
 */
@Configuration
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    /**
     * Only handed to the JWT configurer; this class reads no tokens itself.
     */
    @Autowired
    private JwtTokenProvider jwtTokenProvider;

    /**
     * Publishes the manager the adapter builds as a bean so other components can inject it; the
     * base method alone does not register it.
     */
    @Override
    @Bean
    public AuthenticationManager authenticationManagerBean() throws Exception {
        return super.authenticationManagerBean();
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        http
                // 禁用 http 基本验证
                .httpBasic().disable()
                // 禁用   CSRF 保护
                .csrf().disable()
                // 停用 session
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                // 配置 url 访问控制
                .authorizeRequests()
                // 下列请求可以不需要经过认证可直接访问 允许访问 css/js/html
                .antMatchers("/static/**", "/index.html", "/403.html", "/**/**/noauth/**", "/").permitAll()
                .antMatchers("/auth/login").permitAll()
                .antMatchers("/plugin/oauth2/accessToken").permitAll()
                .antMatchers("/mock/accessToken").permitAll()
                .antMatchers("/mock/oauth2/accessToken").permitAll()
                // 接入应用 授权平台信息
                .antMatchers("/plat/info").permitAll()
                // 能力管理
                .antMatchers("/ability/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 应用管理
                .antMatchers("/app/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 插件管理
                .antMatchers("/plugin/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 定时器任务管理
                .antMatchers("/interfaceTask/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 消息管理
                .antMatchers("/mq/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 日志管理
                .antMatchers("/eslog/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 集群管理
                .antMatchers("/cluster/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 系统设置
                .antMatchers("/sys/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 授权平台 接入应用连接授权平台规则管理/全局参数/全局参数管理
                .antMatchers("/plat/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.ABILITY.getAuth())
                // 拦截mock的规则配置
                .antMatchers("/mock/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.MOCK.getAuth())
                // 拦截spool的规则配置
                .antMatchers("/spool/**").hasAnyRole(AuthUserRoleEnum.ADMIN.getAuth(), AuthUserRoleEnum.SPOOL.getAuth())
                // 除上面外的所有请求全部需要鉴权认证
                .anyRequest().authenticated()
                .and()
                // 无权限时返回 JSON 提示
                .exceptionHandling().accessDeniedHandler((request, response, accessDeniedException) -> {
                    // Runs when an authenticated caller lacks the role a rule needs. The status is
                    // set before the body is written, since headers can no longer change once the
                    // response is committed.
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    // The body is a fixed JSON string with code "1", the same for every denied
                    // path.
                    response.getWriter().write("{\"code\":\"1\",\"message\":\"资源无权限访问！\"}");
                }).and()
                // 添加 JWT 过滤器 JWT 配置
                .apply(new JwtSecurityConfigurer(jwtTokenProvider));
    }
}
