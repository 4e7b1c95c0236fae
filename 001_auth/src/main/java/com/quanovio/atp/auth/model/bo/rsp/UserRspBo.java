/*
 * User as returned to callers, with no password field; the tests read roles back as the plain
 * string that was added.
 */
package com.quanovio.atp.auth.model.bo.rsp;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户信息
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UserRspBo {
    private String userId;
    private String username;
    // 角色（解密后）
    private String roles;
    private Integer userStatus;
    private String lastLoginIp;
    private Date lastLoginTime;
    private Date updateTime;
}
