package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

/**
 * Forwards every call to the wrapped container; subclasses override only what they change, as
 * HaltingServiceContainer does with load and services.
 */
public class DelegatingServiceContainer implements ServiceContainer {

    protected final ServiceContainer delegate;

    public DelegatingServiceContainer(final ServiceContainer delegate) {
        this.delegate = Objects.requireNonNull(delegate, "null delegate");
    }

    @Override
    public String name() {
        return delegate.name();
    }

    @Override
    public String type() {
        return delegate.type();
    }

    @Override
    public Optional<Service> load(final String name) {
        return delegate.load(name);
    }

    @Override
    public Collection<Service> services() {
        return delegate.services();
    }

}
