/*
 * One page of users: list holds the current page while total counts every match.
 */
package com.quanovio.atp.auth.model.bo.rsp;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户分页结果
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UserPageRspBo {
    // 总条数
    private long total;
    private List<UserRspBo> list;
}
