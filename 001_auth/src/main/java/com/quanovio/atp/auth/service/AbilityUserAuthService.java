package com.quanovio.atp.auth.service;

import com.quanovio.atp.auth.model.bo.AuthLoginRspBo;
import com.quanovio.atp.auth.model.bo.AuthRequestBo;
import com.quanovio.portalcommon.model.bo.RspBO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录
 */
public interface AbilityUserAuthService {

    /**
     * 登录
     * @param
     * @return
     */
    RspBO<AuthLoginRspBo> login(AuthRequestBo authRequestBo, HttpServletRequest request, HttpServletResponse response);

    /**
     * 注销
     * @param authRequestBo
     * @return
     */
    RspBO<String> logout(AuthRequestBo authRequestBo);
}
