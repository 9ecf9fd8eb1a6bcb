package io.toro.martini.invoker;

import com.google.common.base.Throwables;
import com.google.common.primitives.Primitives;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.common.util.concurrent.UncheckedTimeoutException;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

final class Utils {

    /**
     * Runs the calls that come without an executor; its threads are daemons, so it never keeps the
     * JVM alive.
     */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("service-%d").build());

    private Utils() {
    }

    static <T> T executeService(final Supplier<T> call, final Duration duration) {
        return executeService(call, duration, DEFAULT_EXECUTOR);
    }

    /**
     * Runs the call on the executor and waits at most the duration for it. On time-out the call is
     * cancelled and an UncheckedTimeoutException is thrown; the call's own unchecked exception
     * reaches the caller as it is.
     */
    static <T> T executeService(final Supplier<T> call, final Duration duration, final ExecutorService executor) {
        final Future<T> future = executor.submit(call::get);
        try {
            return future.get(duration.toNanos(), TimeUnit.NANOSECONDS);
        } catch (final TimeoutException e) {
            future.cancel(true);
            throw new UncheckedTimeoutException("The service timed out after " + duration, e);
        } catch (final InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw new UncheckedExecutionException("Interrupted while waiting for the service", e);
        } catch (final ExecutionException e) {
            Throwables.throwIfUnchecked(e.getCause());
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    static boolean isPrimitiveOrWrapper(final Class<?> type) {
        return type.isPrimitive() || Primitives.isWrapperType(type);
    }

}
