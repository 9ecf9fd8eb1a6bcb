/*
 * Parses a "type:namespace" string into its two parts and exposes them through getters.
 */
package io.toro.martini.ipackage;

import java.util.Objects;

/**
 * Names a service container as "type:namespace".
 */
public final class ServiceDescriptor {

    private final String type;
    private final String namespace;

    private ServiceDescriptor(final String type, final String namespace) {
        this.type = type;
        this.namespace = namespace;
    }

    /**
     * Splits at the first ':'; the namespace keeps any later ones.
     */
    public static ServiceDescriptor from(final String descriptor) {
        // Null input throws NullPointerException and input with no colon throws
        // IllegalArgumentException; "http:api:v1" gives type "http" and namespace "api:v1", while
        // ":x" gives an empty type.
        final int colon = Objects.requireNonNull(descriptor, "null descriptor").indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Expecting 'type:namespace', but got: " + descriptor);
        }
        return new ServiceDescriptor(descriptor.substring(0, colon), descriptor.substring(colon + 1));
    }

    public String getType() {
        return type;
    }

    public String getNamespace() {
        return namespace;
    }

}
