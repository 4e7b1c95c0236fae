/*
 * Names the three sync channel types, with the same values as ConstantBase.SyncWay.
 */
package com.quanovio.atp.base.constant;

public abstract class PubSubSystemTypeConstant {

    /**
     * 标准API
     */
    public static final String API = "api";

    /**
     * Redis Pub/Sub
     */
    public static final String REDIS = "redis";

    /**
     * MQ 同步
     */
    public static final String MQ = "mq";
}
