package com.quanovio.atp.auth.model.bo;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户登录认证信息缓存
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UserAuthCacheBo {
    // 锁定前剩余的可尝试次数
    private int num;
    // 每次失败的返回消息
    private Map<String, String> msg;
}
