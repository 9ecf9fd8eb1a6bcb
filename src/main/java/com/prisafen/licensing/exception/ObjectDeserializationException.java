package com.prisafen.licensing.exception;

/**
 * A licence could not be read, or its signature did not verify.
 */
public class ObjectDeserializationException extends RuntimeException {

    public ObjectDeserializationException(String message) {
        super(message);
    }

    public ObjectDeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
