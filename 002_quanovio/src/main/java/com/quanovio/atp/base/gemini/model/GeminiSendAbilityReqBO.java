/*
 * Send request that extends GeminiReqBaseBO with a task code, receiver list, send types, payload,
 * sender fields, extension JSON and title. Because callSuper is true, the generated equals and
 * hashCode also compare the inherited fields, not just the ones declared here.
 */
package com.quanovio.atp.base.gemini.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GeminiSendAbilityReqBO extends GeminiReqBaseBO{
    private static final long serialVersionUID = -1406361387090074447L;

    /**
     * TaskCode
     */
    private String taskCode;

    /**
     * Receiver
     */
    private List<GeminiReceiverBO> receivers;

    /**
     * UMCParam
     */
    private String umcParam;

    /**
     * SendType
     */
    private List<String> sendType;

    /**
     * Data
     */
    private String data;

    /**
     * SendID
     */
    private String sendId;

    /**
     * SendName
     */
    private String sendName;

    /**
     * 扩展参数,需要传递json串
     */
    private String extendParamJson;
    /**
     * title
     */
    private String title;
}
