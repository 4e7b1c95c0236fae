/*
 * Lists four user roles, each carrying a role name equal to its constant's name, which getAuth
 * returns.
 */
package com.quanovio.portalcommon.enums;

/**
 * 用户角色：auth 为 hasAnyRole 使用的角色名，用户的权限为 ROLE_ 加角色名
 */
public enum AuthUserRoleEnum {
    ADMIN("ADMIN"),
    ABILITY("ABILITY"),
    MOCK("MOCK"),
    SPOOL("SPOOL");

    private final String auth;

    AuthUserRoleEnum(String auth) {
        this.auth = auth;
    }

    public String getAuth() {
        return auth;
    }
}
