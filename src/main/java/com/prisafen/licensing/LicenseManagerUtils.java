/*
 * Marks the stored licence as revoked or expired and records the reason. Both methods change only
 * the repository's in-memory state, so the caller must flush to persist them.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.constant.LicenseStatus;
import com.prisafen.licensing.repo.LicenseRepository;

/**
 * Status changes the licensing server or the callback decide on.
 */
final class LicenseManagerUtils {

    private LicenseManagerUtils() {
    }

    static void revokeLicense(LicenseRepository repository, String reason) {
        // Status and reason are always set together, so a later reader never sees a new status
        // with an old reason.
        repository.updateStatus(LicenseStatus.REVOKED);
        repository.updateReason(reason);
    }

    static void expireLicense(LicenseRepository repository, String reason) {
        repository.updateStatus(LicenseStatus.EXPIRED);
        repository.updateReason(reason);
    }
}
