package com.prisafen.licensing.error;

/**
 * One reason a licence may not be used.
 */
public final class LicenseErrorMeta {

    public enum Error {
        EXCEED_CPU_COUNT("exceedCpuCount"),
        LICENSE_EXPIRED("expired"),
        LICENSE_DATE_NOT_READY("dateNotReady"),
        PRODUCT_MISMATCH("productMismatch");

        private final String key;

        Error(String key) {
            this.key = key;
        }

        /**
         * Names the error in message keys, after "license.".
         */
        public String getKey() {
            return key;
        }
    }

    private final Error error;

    public LicenseErrorMeta(Error error) {
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return error.name();
    }
}
