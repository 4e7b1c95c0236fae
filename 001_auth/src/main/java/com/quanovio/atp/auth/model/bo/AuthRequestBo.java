package com.quanovio.atp.auth.model.bo;

import lombok.Data;

/**
 * 登录/注销请求
 */
@Data
public class AuthRequestBo {
    // 用户名
    private String username;
    // 密码（MD5 摘要）
    private String password;
    // 注销的 token
    private String token;
}
