/*
 * Lombok @Data bean holding a plugin's client credentials, its token endpoint settings, and the
 * current token value with its refresh and storage timing. Lombok generates the accessors, equals,
 * hashCode and toString.
 */
package com.quanovio.atp.base.model;

import lombok.Data;

/**
 * tocken对象(证书对象)
 */
@Data
public class RedisTokenDataBo {

    /**
     * Because this field is static, Lombok generates no accessor for it and leaves it out of
     * equals, hashCode and toString.
     */
    private static final long serialVersionUID = -2407550692423492383L;

    /**
     * 插件Id
     */
    private String pluginId;

    /**
     * appKey
     */
    private String clientId;

    /**
     * appSecret
     */
    private String clientSecret;

    /**
     * 授权号
     */
    private String accName;

    /**
     * 协议
     */
    private Integer callProtocol;

    /**
     * 获取tocken地址
     */
    private String tokenPath;

    /**
     * tocken
     * 值
     */
    private String token;

    /**
     * 刷新时间
     */
    private String refreshInterval;

    /**
     * 请求tocken的位置
     */
    private Integer tokenPosition;

    /**
     * tocken的存放时间
     */
    private String time;

    /**
     * 签名算法 KEY
     */
    private String hsn;
}
