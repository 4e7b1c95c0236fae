/*
 * Password change for a user; the tests see a wrong oldPassword refused and newPassword then
 * logging in.
 */
package com.quanovio.atp.auth.model.bo.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 修改密码请求
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UserChangePwdReqBo {
    private String userId;
    private String oldPassword;
    private String newPassword;
}
