/*
 * Checks HaltingService, which runs a wrapped service under a time limit taken from a supplier,
 * along with DelegatingService and Parameter. With a positive limit the service runs on another
 * thread, and a call that runs past the limit fails with UncheckedTimeoutException. With a zero
 * limit it runs on the caller's thread. An exception thrown by the service reaches the caller
 * unchanged, and parameters sort by index and compare without their description.
 */
package io.toro.martini.invoker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.util.concurrent.UncheckedTimeoutException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServiceTest {

    /** Sleeps for the "sleep" parameter's milliseconds, then answers the thread it ran on. */
    static final class SleepingService extends InMemoryService {
        SleepingService() {
            super("sleep");
        }

        @Override
        public Object execute(Map<String, Object> params) {
            try {
                // The cast requires the "sleep" value to be a Long, so the tests pass 0L and
                // 5000L.
                Thread.sleep((Long) params.get("sleep"));
            } catch (InterruptedException e) {
                // Interruption is rethrown as an unchecked exception, because this execute
                // declares no checked one.
                throw new IllegalStateException("interrupted", e);
            }
            // Returning the thread lets the tests see whether the service ran on the caller's
            // thread.
            return Thread.currentThread();
        }
    }

    @Test
    void haltingServiceAnswersWithinItsLimitFailsPastItAndRunsInlineForZero() {
        Service halting = new HaltingService(new SleepingService(), () -> Duration.ofSeconds(5));
        Object thread = halting.execute(Map.of("sleep", 0L));
        // With a five-second limit, the service runs on a thread other than the caller's.
        assertNotEquals(Thread.currentThread(), thread);

        Service slow = new HaltingService(new SleepingService(), () -> Duration.ofMillis(50));
        // A 5000 ms sleep against a 50 ms limit times out.
        UncheckedTimeoutException timeout = assertThrows(UncheckedTimeoutException.class,
                () -> slow.execute(Map.of("sleep", 5000L)));
        assertTrue(timeout.getMessage().contains("timed out"));

        Service inline = new HaltingService(new SleepingService(), () -> Duration.ZERO);
        // A zero limit runs the service on the calling thread.
        assertSame(Thread.currentThread(), inline.execute(Map.of("sleep", 0L)));
    }

    @Test
    void aServicesOwnExceptionReachesTheCallerAsItIs() {
        Service failing = new HaltingService(new InMemoryService("failing") {
            @Override
            public Object execute(Map<String, Object> params) {
                throw new IllegalArgumentException("bad input");
            }
        }, () -> Duration.ofSeconds(5));
        // The service's IllegalArgumentException is not wrapped by the time-limit handling.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> failing.execute(Map.of()));
        assertEquals("bad input", error.getMessage());

        Map<String, Object> params = Map.of("a", 1);
        // The result is the very map passed in, returned through the overload that takes a
        // duration.
        assertSame(params, new DelegatingService(new InMemoryService("echo")).execute(params, Duration.ofSeconds(5)));
    }

    @Test
    void parametersOrderByIndexAndCompareWithoutDescription() {
        // ids is at index 2 with a description and the final flag true; count at index 0 uses the
        // shorter factory.
        Parameter ids = Parameter.create(2, "ids", String[].class, "the ids", true);
        Parameter count = Parameter.create(0, "count", int.class);
        List<Parameter> parameters = new ArrayList<>(List.of(ids, count));
        Collections.sort(parameters);

        // Sorting by index puts count (0) before ids (2).
        assertEquals(List.of(count, ids), parameters);
        // A different description still gives an equal parameter.
        assertEquals(ids, Parameter.create(2, "ids", String[].class, "other text", true));
        // The final boolean does take part in equality.
        assertNotEquals(ids, Parameter.create(2, "ids", String[].class, "the ids", false));
        // The string is the name, a colon and the type's class name, here followed by ?.
        assertEquals("ids:java.lang.String[]?", ids.toString());
        // An array type counts as both an array and an object, and int counts as primitive.
        assertTrue(ids.isArray() && ids.isObject() && count.isPrimitive());
        // A negative index is refused.
        assertThrows(IllegalArgumentException.class, () -> Parameter.create(-2, "x", int.class));
    }
}
