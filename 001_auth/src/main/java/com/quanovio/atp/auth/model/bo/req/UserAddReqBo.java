/*
 * Body for adding a user; roles is one string, such as ABILITY in the tests.
 */
package com.quanovio.atp.auth.model.bo.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 新增用户请求
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UserAddReqBo {
    private String username;
    private String password;
    // 角色，如 ADMIN,MOCK
    private String roles;
}
