package com.quanovio.atp.auth.model.bo.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户列表查询请求
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UserQueryReqBo {
    // 页码
    @Builder.Default
    private int pageNum = 1;
    // 每页条数
    @Builder.Default
    private int pageSize = 10;
    // 用户名（模糊匹配）
    private String username;
    // 用户状态
    private Integer userStatus;
}
