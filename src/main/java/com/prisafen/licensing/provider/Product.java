package com.prisafen.licensing.provider;

import java.util.Objects;

/**
 * A product a licence is for, or the agent that calls the licensing server back.
 */
public final class Product {

    private final String name;
    private final String version;

    public Product(String name, String version) {
        this.name = Objects.requireNonNull(name, "name must not be null");
        this.version = version;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when unknown.
     */
    public String getVersion() {
        return version;
    }
}
