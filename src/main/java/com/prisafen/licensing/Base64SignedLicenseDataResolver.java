/*
 * Splits a signed licence text into a SignedLicense whose data and signature are both
 * Base64-decoded. Input with no dot, or with a part that is not valid Base64, fails with
 * ObjectDeserializationException.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.exception.ObjectDeserializationException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the form "data.signature", each part in Base64; whitespace is ignored.
 */
final class Base64SignedLicenseDataResolver implements SignedLicenseDataResolver {

    @Override
    public SignedLicense resolve(byte[] encoded) throws ObjectDeserializationException {
        // All whitespace is removed before the split, so line breaks inside either part do not
        // stop decoding.
        String text = new String(encoded, StandardCharsets.US_ASCII).replaceAll("\\s+", "");
        int dot = text.indexOf('.');
        if (dot < 0) {
            throw new ObjectDeserializationException("Not a signed license");
        }
        try {
            // Only the first dot splits the text; a second dot lands in the signature part, which
            // the Base64 decoder then rejects.
            return new SignedLicense(Base64.getDecoder().decode(text.substring(0, dot)),
                    Base64.getDecoder().decode(text.substring(dot + 1)));
        } catch (IllegalArgumentException e) {
            throw new ObjectDeserializationException("Not a signed license", e);
        }
    }
}
