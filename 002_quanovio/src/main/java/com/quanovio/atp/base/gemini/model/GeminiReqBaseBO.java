/*
 * Empty serializable base for message request objects; it carries no fields.
 */
package com.quanovio.atp.base.gemini.model;

import java.io.Serializable;

/**
 * 消息请求基类
 */
public class GeminiReqBaseBO implements Serializable {

    private static final long serialVersionUID = 4739209468402851923L;
}
