/*
 * Wraps a service so its calls can run under a time limit on an executor. The limit is read from
 * the supplier on each untimed call, so it can change between calls, and a zero duration means no
 * limit.
 */
package io.toro.martini.invoker;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

final class HaltingService extends DelegatingService {

    private final Supplier<Duration> timeoutSupplier;
    private final ExecutorService executorService;

    public HaltingService(final Service delegate, final Supplier<Duration> timeoutSupplier) {
        // Each service built through this constructor gets its own cached thread pool.
        this(delegate, timeoutSupplier, Executors.newCachedThreadPool());
    }

    public HaltingService(final Service delegate,
                          final Supplier<Duration> timeoutSupplier,
                          final ExecutorService executorService) {
        super(delegate);
        this.timeoutSupplier = Objects.requireNonNull(timeoutSupplier, "timeoutSupplier is null");
        this.executorService = Objects.requireNonNull(executorService, "executorService is null");
    }

    @Override
    public Object execute(final Map<String, Object> params) {
        final Duration timeoutDuration = timeoutSupplier.get();
        if (Duration.ZERO.equals(timeoutDuration)) {
            // A zero limit runs the wrapped service directly on the calling thread.
            return super.execute(params);
        }
        return execute(params, timeoutDuration);
    }

    @Override
    public Object execute(final Map<String, Object> params, final Duration duration) {
        // super.execute(params) is the wrapped service's untimed call, not this class's, so the
        // timed path does not loop back into the timeout check.
        return Utils.executeService(() -> super.execute(params), duration, executorService);
    }

}
