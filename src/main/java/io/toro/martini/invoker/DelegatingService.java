/*
 * Implements Service by forwarding every call unchanged to a wrapped, non-null service, so a
 * subclass can override only the calls it needs to change.
 */
package io.toro.martini.invoker;

import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class DelegatingService implements Service {

    protected final Service delegate;

    public DelegatingService(final Service delegate) {
        this.delegate = Objects.requireNonNull(delegate, "null delegate");
    }

    @Override
    public String name() {
        return delegate.name();
    }

    @Override
    public String description() {
        // Forwarded rather than left to the interface default, so the wrapped service's
        // description is shown instead of an empty string.
        return delegate.description();
    }

    @Override
    public Object execute(Map<String, Object> params) {
        return delegate.execute(params);
    }

    /**
     * Forwarded rather than left to the interface default, so the wrapped service's own timed call
     * is used.
     */
    @Override
    public Object execute(Map<String, Object> params, Duration duration) {
        return delegate.execute(params, duration);
    }

    @Override
    public Collection<Parameter> parameters() {
        return delegate.parameters();
    }

    @Override
    public Parameter returnType() {
        return delegate.returnType();
    }

    @Override
    public boolean supports(final Map<String, Class> typeMap) {
        return delegate.supports(typeMap);
    }

    @Override
    public boolean isAdvanced() {
        return delegate.isAdvanced();
    }

}
