package com.prisafen.licensing.exception;

import com.prisafen.licensing.error.LicenseErrorMeta;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The licence may not be used; {@link #getError()} gives every reason found.
 */
public class InvalidLicenseException extends Exception {

    private final List<LicenseErrorMeta> error;

    public InvalidLicenseException(List<LicenseErrorMeta> error) {
        super("Invalid license: " + error);
        this.error = Collections.unmodifiableList(error);
    }

    public Collection<LicenseErrorMeta> getError() {
        return error;
    }
}
