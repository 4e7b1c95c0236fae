/*
 * Sets newPassword without the old one; afterwards the previous password no longer logs in.
 */
package com.quanovio.atp.auth.model.bo.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 重置密码请求
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UserResetPwdReqBo {
    private String userId;
    private String newPassword;
}
