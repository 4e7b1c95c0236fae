/*
 * An AuthenticationException subtype that only carries a message, passed straight to the
 * superclass; serialVersionUID fixes its serialized form.
 */
package com.quanovio.atp.auth.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * Jwt异常
 */
public class InvalidJwtAuthenticationException extends AuthenticationException {

    private static final long serialVersionUID = -761503632186596342L;

    public InvalidJwtAuthenticationException(String e) {
        super(e);
    }
}
