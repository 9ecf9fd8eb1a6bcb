package io.toro.marketplace.core;

/**
 * A call to the marketplace failed: the server answered with an error, or could not be reached.
 */
public class ApiServiceException extends RuntimeException {

    public ApiServiceException(String message) {
        super(message);
    }

    public ApiServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
