/*
 * Fixes the delegate when the object is built: every call the abstract base forwards goes through
 * delegate(), which is final and always returns that one non-null instance given to the
 * constructor.
 */
package io.toro.properties;

import java.util.Objects;

/**
 * Forwards to one ToroProperties.
 */
public class DelegatingToroProperties extends AbstractDelegatingToroProperties {

    private final ToroProperties delegate;

    public DelegatingToroProperties(ToroProperties delegate) {
        this.delegate = Objects.requireNonNull(delegate, "null delegate");
    }

    public ToroProperties getDelegate() {
        return delegate;
    }

    @Override
    final ToroProperties delegate() {
        return delegate;
    }
}
