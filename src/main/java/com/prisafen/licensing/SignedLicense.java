/*
 * Holds licence data and its signature as private copies. Arrays are cloned on the way in and on
 * the way out, so no caller can change them after construction.
 */
package com.prisafen.licensing;

/**
 * Licence data with the vendor's signature of it.
 */
public final class SignedLicense {

    private final byte[] data;
    private final byte[] signature;

    public SignedLicense(byte[] data, byte[] signature) {
        this.data = data.clone();
        this.signature = signature.clone();
    }

    public byte[] getData() {
        return data.clone();
    }

    public byte[] getSignature() {
        return signature.clone();
    }
}
