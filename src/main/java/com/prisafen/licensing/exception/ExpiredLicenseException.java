package com.prisafen.licensing.exception;

/**
 * The licence to install has already expired.
 */
public class ExpiredLicenseException extends Exception {

    public ExpiredLicenseException(String message) {
        super(message);
    }
}
