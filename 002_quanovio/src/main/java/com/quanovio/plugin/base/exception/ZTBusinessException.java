/*
 * Unchecked business exception carrying only a message, so no throws clause is needed.
 */
package com.quanovio.plugin.base.exception;

/**
 * 业务异常
 */
public class ZTBusinessException extends RuntimeException {

    private static final long serialVersionUID = 3615246520423547631L;

    public ZTBusinessException(String message) {
        super(message);
    }
}
