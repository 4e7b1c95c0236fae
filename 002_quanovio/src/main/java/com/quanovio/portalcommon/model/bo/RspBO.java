/*
 * Generic response envelope holding a code, a message and a data payload, with accessors, equals
 * and both constructors generated by Lombok. success fills code "0", message 成功 and the given
 * data; error fills code "1", the given message and null data.
 */
package com.quanovio.portalcommon.model.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一返回结果：code "0" 成功，"1" 失败
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RspBO<T> implements Serializable {

    private static final long serialVersionUID = -3521584769318227457L;

    public static final String SUCCESS_CODE = "0";
    public static final String ERROR_CODE = "1";

    private String code;
    private String message;
    private T data;

    public static <T> RspBO<T> success(T data) {
        return new RspBO<>(SUCCESS_CODE, "成功", data);
    }

    public static <T> RspBO<T> error(String message) {
        return new RspBO<>(ERROR_CODE, message, null);
    }
}
