package com.prisafen.licensing.util;

import java.util.Arrays;

/**
 * A message to show about the licence: its key in the product's messages, and the values to
 * put in it.
 */
public final class LicenseMessage {

    private final String key;
    private final String[] attributes;

    public LicenseMessage(String key, String... attributes) {
        this.key = key;
        this.attributes = attributes.clone();
    }

    public String getKey() {
        return key;
    }

    public String[] getAttributes() {
        return attributes.clone();
    }

    @Override
    public String toString() {
        return key + Arrays.toString(attributes);
    }
}
