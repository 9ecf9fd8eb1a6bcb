package com.prisafen.licensing.exception;

/**
 * The licensing server did not answer the callback in time.
 */
public class ServerCallbackFailure extends CallbackFailure {

    public ServerCallbackFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
