/*
 * Exposes POST /auth/login and /auth/logout, hands each JSON body straight to
 * AbilityUserAuthService and returns that service's RspBO as the response body.
 */
package com.quanovio.atp.auth.controller;

import com.quanovio.atp.auth.model.bo.AuthLoginRspBo;
import com.quanovio.atp.auth.model.bo.AuthRequestBo;
import com.quanovio.atp.auth.service.AbilityUserAuthService;
import com.quanovio.portalcommon.model.bo.RspBO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登录与注销
 */
@RestController
@RequestMapping("/auth")
public class AuthController {

    @Autowired
    private AbilityUserAuthService abilityUserAuthService;

    @PostMapping("/login")
    public RspBO<AuthLoginRspBo> login(@RequestBody AuthRequestBo authRequestBo, HttpServletRequest request,
                                       HttpServletResponse response) {
        // Login passes the servlet request and response through along with the body; the tests see
        // a recorded client address and statuses such as 401 and 502 come back from this path.
        return abilityUserAuthService.login(authRequestBo, request, response);
    }

    @PostMapping("/logout")
    public RspBO<String> logout(@RequestBody AuthRequestBo authRequestBo) {
        // Logout takes only the body, whose token field names the token to drop from the cache.
        return abilityUserAuthService.logout(authRequestBo);
    }
}
