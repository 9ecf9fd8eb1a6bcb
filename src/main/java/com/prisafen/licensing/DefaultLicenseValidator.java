/*
 * Checks a licence against the current clock, this machine's processor count and the expected
 * product name. It runs every check, collects each failure, and then throws one
 * InvalidLicenseException that lists them all.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.error.LicenseErrorMeta;
import com.prisafen.licensing.exception.InvalidLicenseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Checks a licence's dates, its processor limit and its product.
 */
final class DefaultLicenseValidator implements LicenseValidator {

    private final String productName;

    DefaultLicenseValidator(String productName) {
        this.productName = Objects.requireNonNull(productName, "productName must not be null");
    }

    @Override
    public void validateLicense(License license) throws InvalidLicenseException {
        List<LicenseErrorMeta> errors = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Both date bounds include their own instant: a licence is usable at exactly goodAfterDate
        // and at exactly goodBeforeDate.
        if (now < license.getGoodAfterDate()) {
            errors.add(new LicenseErrorMeta(LicenseErrorMeta.Error.LICENSE_DATE_NOT_READY));
        }
        if (now > license.getGoodBeforeDate()) {
            errors.add(new LicenseErrorMeta(LicenseErrorMeta.Error.LICENSE_EXPIRED));
        }
        // A limit of 0 or less skips this check. With a limit of 4, a machine that reports 8
        // processors fails.
        if (license.getCpuLimit() > 0 && Runtime.getRuntime().availableProcessors() > license.getCpuLimit()) {
            errors.add(new LicenseErrorMeta(LicenseErrorMeta.Error.EXCEED_CPU_COUNT));
        }
        if (!productName.equals(license.getProductName())) {
            errors.add(new LicenseErrorMeta(LicenseErrorMeta.Error.PRODUCT_MISMATCH));
        }
        if (!errors.isEmpty()) {
            throw new InvalidLicenseException(errors);
        }
    }
}
