/*
 * Lombok @Data bean grouping plugin type and id, account id, OAP tag and cluster id strings, with
 * generated accessors, equals and hashCode.
 */
package com.quanovio.atp.base.model;

import lombok.Data;

/**
 * TocketKey信息对象
 */
@Data
public class RedisTokenNameBo {
    private static final long serialVersionUID = -4315600625795417863L;

    /**
     * 插件类型
     */
    private String pluginType;

    /**
     * 插件id
     */
    private String pluginId;

    /**
     * 授权号
     */
    private String accId;

    /**
     * OAP标签
     */
    private String oapKey;

    /**
     * 集群id
     */
    private String clusterId;
}
