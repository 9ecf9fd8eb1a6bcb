package com.prisafen.licensing.constant;

/**
 * The status of the installed licence, as the licensing server last gave it.
 */
public enum LicenseStatus {
    OK,
    WARN,
    EXPIRED,
    REVOKED;

    /**
     * Ignores case; null or an unknown name gives null.
     */
    public static LicenseStatus from(String value) {
        for (LicenseStatus status : values()) {
            if (status.equalsIgnoreCase(value)) {
                return status;
            }
        }
        return null;
    }

    public boolean equalsIgnoreCase(String value) {
        return name().equalsIgnoreCase(value);
    }
}
