/*
 * Wraps a service container so each service it hands out, by name or in the full listing, comes
 * back as a HaltingService that shares this container's timeout supplier and executor.
 */
package io.toro.martini.invoker;

import java.time.Duration;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class HaltingServiceContainer extends DelegatingServiceContainer {

    private final Supplier<Duration> timeoutSupplier;
    private final ExecutorService executorService;

    public HaltingServiceContainer(final ServiceContainer delegate,
                                   final Supplier<Duration> timeoutSupplier,
                                   final ExecutorService executorService) {
        super(delegate);
        this.timeoutSupplier = Objects.requireNonNull(timeoutSupplier, "timeoutSupplier is null");
        this.executorService = Objects.requireNonNull(executorService, "executorService is null");
    }

    @Override
    public Optional<Service> load(String name) {
        // A new wrapper is made on each call, so two loads of the same name give two different
        // wrapper objects.
        return super.load(name).map(this::createService);
    }

    @Override
    public Collection<Service> services() {
        // The listing is copied into a new list of wrappers in the inherited listing's order.
        return super.services()
                .stream()
                .map(this::createService)
                .collect(Collectors.toList());
    }

    private Service createService(final Service service) {
        return new HaltingService(service, timeoutSupplier, executorService);
    }

}
