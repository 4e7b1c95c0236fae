/*
 * Serializable Lombok data holder describing one message receiver by id, type, name, mobile
 * number, email and openId.
 */
package com.quanovio.atp.base.gemini.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class GeminiReceiverBO implements Serializable{

    /**
     * Fixed so that serialized instances stay readable while this value is unchanged.
     */
    private static final long serialVersionUID = -6973822767775861939L;

    /**
     * 接收人ID
     */
    private String receiverId;
    /**
     * 接收人类型
     */
    private Integer receiverType;

    /**
     * 接收人名称
     */
    private String receiverName;

    /**
     * 接收人手机号
     */
    private String mobileNumber;

    /**
     * 接收人邮箱
     */
    private String eMail;

    /**
     * 接收人Openid
     */
    private String openId;
}
