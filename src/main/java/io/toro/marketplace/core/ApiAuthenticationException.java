package io.toro.marketplace.core;

/**
 * The marketplace refused the credentials, or signing in could not complete.
 */
public class ApiAuthenticationException extends ApiServiceException {

    public ApiAuthenticationException(String message) {
        super(message);
    }

    public ApiAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
