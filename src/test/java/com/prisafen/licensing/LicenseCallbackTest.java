/*
 * Tests the license callback against a local MockWebServer. One test goes through LicenseManager,
 * which is configured by system properties. The other two use a callback handler built directly
 * over a properties repository in the temporary directory. Each test first queues the server's
 * answers and then calls the callback. It then checks the request that was sent, the exception
 * type and the recorded failure data.
 */
package com.prisafen.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisafen.licensing.exception.CallbackFailure;
import com.prisafen.licensing.exception.ServerCallbackFailure;
import com.prisafen.licensing.provider.Product;
import com.prisafen.licensing.repo.PropertiesLicenseRepository;

import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseCallbackTest {

    @TempDir
    Path dir;

    private final MockWebServer server = new MockWebServer();

    /**
     * Each test gets a fresh server, and the repository path points inside that test's own
     * temporary directory. tearDown shuts the server down and clears every property set here,
     * including the callback URL set by one test, so none leaks into later tests.
     */
    @BeforeEach
    void setUp() throws Exception {
        server.start();
        System.setProperty(LicenseManager.REPOSITORY, dir.resolve("repository.properties").toString());
        System.setProperty(LicenseManager.PRODUCT_KEY, "KEY-1");
    }

    @AfterEach
    void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty(LicenseManager.REPOSITORY);
        System.clearProperty(LicenseManager.PRODUCT_KEY);
        System.clearProperty(LicenseManager.CALLBACK_URL);
    }

    /**
     * Builds a handler whose callback URL is the server root with its trailing slash removed, so
     * the asserted request path starts with a single slash. Callers can set more options, such as
     * a read timeout, before build().
     */
    private ToroLicenseCallbackHandler.Builder handler(PropertiesLicenseRepository repository) {
        return new ToroLicenseCallbackHandler.Builder(repository, new DefaultLicenseValidator("martini"),
                () -> "KEY-1", new Product("martini", "1.0"), new Base64SignedLicenseDataResolver())
                .callbackServerUrl(server.url("").toString().replaceAll("/$", ""));
    }

    @Test
    void theManagersCallbackIsRefusedByTheLicensingServer() throws Exception {
        // A 403 is a refusal by the server, so the failure is a plain CallbackFailure and not the
        // ServerCallbackFailure subtype that a timeout gives.
        server.enqueue(new MockResponse().setResponseCode(403));
        System.setProperty(LicenseManager.CALLBACK_URL, server.url("").toString().replaceAll("/$", ""));

        CallbackFailure failure = assertThrows(CallbackFailure.class, () -> LicenseManager.getInstance().callback());

        assertFalse(failure instanceof ServerCallbackFailure);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The product key set in setUp is the last path segment, and the form body carries the
        // status and agent fields.
        assertEquals("/licensing/KEY-1", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("status=OK") && body.contains("agent=martini"), body);
        // -1 means that no callback has succeeded.
        assertEquals(-1, LicenseManager.getInstance().getLastSuccessfulCallback());
    }

    @Test
    void failuresAreCountedAndTheFirstFailuresDateIsKept() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setResponseCode(403));
        PropertiesLicenseRepository repository = new PropertiesLicenseRepository(dir.resolve("r.properties"));
        ToroLicenseCallbackHandler handler = handler(repository).build();

        long before = System.currentTimeMillis();
        assertThrows(CallbackFailure.class, handler::callback);
        // The first failure date must fall between the timestamps taken before and after the call.
        long first = repository.getLastCallbackFailureDate();
        assertTrue(first >= before && first <= System.currentTimeMillis());
        // The sleep makes any later timestamp differ, so the equal dates after the second failure
        // show that the first date was kept and not overwritten.
        Thread.sleep(5);
        assertThrows(CallbackFailure.class, handler::callback);

        assertEquals(first, repository.getLastCallbackFailureDate());
        assertEquals(first, handler.getLastFailureHttpCallback());
        // Both refused attempts are counted.
        assertEquals(2, handler.getCallbackAttempts());
        assertEquals(-1, handler.getLastSuccessfulCallback());
    }

    @Test
    void aTimeoutIsAServerCallbackFailure() {
        // NO_RESPONSE keeps the connection open without answering, so the 200 ms read timeout runs
        // out and the handler reports a ServerCallbackFailure.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ToroLicenseCallbackHandler handler = handler(new PropertiesLicenseRepository(dir.resolve("t.properties")))
                .callbackHttpReadTimeout(200)
                .build();

        CallbackFailure failure = assertThrows(CallbackFailure.class, handler::callback);

        assertInstanceOf(ServerCallbackFailure.class, failure);
    }
}
