package com.prisafen.licensing;

import com.prisafen.licensing.exception.CallbackFailure;

import java.util.Map;

/**
 * Calls the licensing server back with the licence's status, and applies what it answers.
 * Times are epoch milliseconds, -1 for never.
 */
public interface LicenseCallbackHandler {

    void callback() throws CallbackFailure;

    /**
     * The callback, with these headers added to its request.
     */
    void callback(Map<String, String> headers) throws CallbackFailure;

    long getLastHttpCallback();

    long getCallbackAttempts();

    long getLastFailureHttpCallback();

    long getLastSuccessfulCallback();

    long getLastSuccessfulHttpCallback();
}
