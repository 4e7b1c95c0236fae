/*
 * Lombok data holder for a send-message request, carrying plugin and ability identifiers, a status
 * flag with an error message, and a data string.
 */
package com.quanovio.atp.base.gemini.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description
 * 发送消息请求参数数据结构
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class AbilityGeminiSendMsgReqBo {

    private String pluginType;
    private String pluginName;
    private String abilityName;
    private String abilityEname;
    /**
     * Primitive, so it is false unless set, including when built through the builder.
     */
    private boolean status;
    private String errorMsg;
    private String data;
}
