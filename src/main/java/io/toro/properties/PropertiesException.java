package io.toro.properties;

/**
 * Properties could not be read, written or built.
 */
public class PropertiesException extends RuntimeException {

    public PropertiesException(String message, Throwable cause) {
        super(message, cause);
    }

    public PropertiesException(Throwable cause) {
        super(cause);
    }
}
