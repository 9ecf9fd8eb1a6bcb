package io.toro.properties;

/**
 * A change to restricted properties was refused.
 */
public class AccessDeniedException extends PropertiesException {

    public AccessDeniedException(String message) {
        super(message, null);
    }
}
