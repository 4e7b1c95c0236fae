package com.quanovio.atp.auth.model;

import lombok.Data;

/**
 * 描述：登录信息出参
 */
@Data
public class AuthLoginRspBo {

    /** 令牌 */
    private String token;
    /** 返回前端token名称 */
    private String headTokenKey;
}
