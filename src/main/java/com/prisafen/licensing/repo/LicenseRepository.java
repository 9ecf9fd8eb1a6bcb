package com.prisafen.licensing.repo;

import com.prisafen.licensing.constant.LicenseStatus;

import java.util.Properties;

/**
 * Where the installed licence and what the callbacks learnt are kept. Updates are kept in memory
 * until {@link #flush()}.
 */
public interface LicenseRepository {

    /**
     * The stored signed licence, or null.
     */
    String getLicense();

    void updateLicense(String license);

    /**
     * Null when none is stored.
     */
    LicenseStatus getStatus();

    /**
     * Null removes the status.
     */
    void updateStatus(LicenseStatus status);

    void updateReason(String reason);

    void removeReason();

    /**
     * The errors to report to the licensing server; empty when there are none.
     */
    Properties getError();

    /**
     * When callbacks started failing, or -1.
     */
    long getLastCallbackFailureDate();

    void updateLastCallbackFailureDate(long date);

    void removeLastCallbackFailureDate();

    void flush();
}
