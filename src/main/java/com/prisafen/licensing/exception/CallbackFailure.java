package com.prisafen.licensing.exception;

/**
 * The callback to the licensing server failed.
 */
public class CallbackFailure extends Exception {

    public CallbackFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
