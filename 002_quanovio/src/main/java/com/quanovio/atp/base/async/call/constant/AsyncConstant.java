/*
 * Holds the request-id key name and the error code string.
 */
package com.quanovio.atp.base.async.call.constant;

public class AsyncConstant {
    /**
     * 异步对象ID
     */
    public static final String REQUEST_KEY = "messageId";

    /**
     * 错误编码
     */
    public static final String ERROR_CODE = "1";
}
