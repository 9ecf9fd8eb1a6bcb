package com.prisafen.licensing;

import com.prisafen.licensing.exception.ObjectDeserializationException;

/**
 * Reads a signed licence from its stored or transmitted form.
 */
public interface SignedLicenseDataResolver {

    SignedLicense resolve(byte[] encoded) throws ObjectDeserializationException;
}
