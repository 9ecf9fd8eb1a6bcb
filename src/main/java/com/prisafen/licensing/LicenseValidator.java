package com.prisafen.licensing;

import com.prisafen.licensing.exception.InvalidLicenseException;

public interface LicenseValidator {

    /**
     * Throws with every error found when the licence may not be used here and now.
     */
    void validateLicense(License license) throws InvalidLicenseException;
}
