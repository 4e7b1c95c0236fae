package com.quanovio.atp.auth.model.po;

import java.util.Date;

import lombok.Data;

/**
 * 用户信息表 ability_user
 */
@Data
public class AbilityUserPo {
    // 用户ID
    private String userId;
    // 用户名
    private String username;
    // 密码（MD5 摘要的 BCrypt 哈希，结合用户名加密）
    private String password;
    // 角色（逗号分隔，结合用户名加密）
    private String roles;
    // 状态：0 禁用 1 启用 2 锁定 3 删除
    private Integer userStatus;
    // 最后登录IP
    private String lastLoginIp;
    // 最后登录时间
    private Date lastLoginTime;
    // 更新时间
    private Date updateTime;
}
