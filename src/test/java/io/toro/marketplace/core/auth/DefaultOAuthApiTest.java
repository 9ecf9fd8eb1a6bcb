/*
 * Tests OAuth sign-in through the factory provider against a MockWebServer, whose URL is set as
 * the server URI system property. Each test queues token answers and calls login, get or logout.
 * It then reads the recorded form bodies to check which grant type was used and which fields were
 * sent. One test installs a counting BackOff to drive the retries.
 */
package io.toro.marketplace.core.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.client.util.BackOff;

import io.toro.marketplace.core.ApiAuthenticationException;
import io.toro.marketplace.core.ApiServiceException;
import io.toro.marketplace.core.DefaultMarketplaceApiFactoryProvider;
import io.toro.marketplace.core.product.Product;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DefaultOAuthApiTest {

    private final MockWebServer server = new MockWebServer();
    private final DefaultMarketplaceApiFactoryProvider provider =
            new DefaultMarketplaceApiFactoryProvider(() -> Product.create("martini", "KEY"));

    @BeforeEach
    void setUp() throws Exception {
        server.start();
        System.setProperty(DefaultMarketplaceApiFactoryProvider.SERVER_URI_PROPERTY, server.url("/").toString());
    }

    @AfterEach
    void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Signs in with a username and a password. The provider also has a refresh-token overload,
     * which is used below.
     */
    private DefaultOAuthApi signIn(String username, String password) {
        return (DefaultOAuthApi) provider.get(username, password).oAuthApi();
    }

    /**
     * Builds a JSON token answer that holds only the two fields the tests read.
     */
    private static MockResponse token(String access, String refresh) {
        return new MockResponse().setBody("{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh + "\"}");
    }

    @Test
    void signsInByPasswordThenByTheRefreshTokenWithoutThePassword() throws Exception {
        server.enqueue(token("access-1", "refresh-1"));
        server.enqueue(token("access-2", "refresh-2"));
        DefaultOAuthApi api = signIn("jane", "secret");

        // login caches its token, so the second login returns the same object without a request.
        // get fetches again, which is why exactly two requests are recorded.
        OAuthToken first = api.login();
        assertEquals("access-1", first.accessToken());
        assertSame(first, api.login());
        assertEquals("access-2", api.get().accessToken());

        String password = server.takeRequest().getBody().readUtf8();
        assertTrue(password.contains("grant_type=password") && password.contains("username=jane")
                && password.contains("password=secret") && password.contains("product_key=KEY"));
        // The second request refreshes with refresh-1 from the first answer and must not send the
        // password again.
        String refresh = server.takeRequest().getBody().readUtf8();
        assertTrue(refresh.contains("grant_type=refresh_token") && refresh.contains("refresh_token=refresh-1"));
        assertFalse(refresh.contains("password=secret"));
    }

    @Test
    void notFoundRefusedAndFailedAnswersFailTheSignIn() {
        // A 404 becomes an ApiServiceException whose cause carries the not-available message. A
        // 401 becomes an ApiAuthenticationException with the answer body in its message. A 500 on
        // a refresh-token sign-in becomes an ApiServiceException with its own message.
        server.enqueue(new MockResponse().setResponseCode(404));
        ApiServiceException notFound = assertThrows(ApiServiceException.class, () -> signIn("jane", "x").login());
        assertEquals("Authentication server is not available (404)", notFound.getCause().getMessage());

        server.enqueue(new MockResponse().setResponseCode(401).setBody("bad credentials"));
        ApiAuthenticationException refused = assertThrows(ApiAuthenticationException.class,
                () -> signIn("jane", "x").login());
        assertEquals("Marketplace answered 401: bad credentials", refused.getMessage());

        server.enqueue(new MockResponse().setResponseCode(500));
        ApiServiceException failed = assertThrows(ApiServiceException.class,
                () -> provider.get("refresh-9").oAuthApi().login());
        assertEquals("Failed to fetch access token using the provided refresh token", failed.getMessage());
        // An empty password fails with IllegalArgumentException, and no answer is queued for it.
        assertThrows(IllegalArgumentException.class, () -> signIn("jane", "").get());
    }

    @Test
    void aSignInThatDoesNotReachTheServerIsRetriedUntilTheBackOffStops() {
        // retries++ < 2 returns 10 ms while the count is 0 and 1, then STOP, so there are at most
        // three attempts. reset sets the count back to zero.
        provider.setRetryBackOff(new BackOff() {
            private int retries;

            @Override
            public void reset() {
                retries = 0;
            }

            @Override
            public long nextBackOffMillis() {
                return retries++ < 2 ? 10 : STOP;
            }
        });
        // The two dropped connections use up both retries, so the third attempt gets the token.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(token("access-1", "refresh-1"));
        assertEquals("access-1", signIn("jane", "secret").login().accessToken());

        // Six dropped connections are more than the three attempts allowed, so the sign-in fails
        // with the unreachable message as the cause.
        for (int i = 0; i < 6; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        ApiServiceException unreachable = assertThrows(ApiServiceException.class, () -> signIn("jane", "secret").login());
        assertEquals("Marketplace could not be reached", unreachable.getCause().getMessage());
    }

    @Test
    void logoutRevokesTheTokenAndOverwritesTheSecrets() throws Exception {
        // The empty 200 answers the revoke call, and the token answer serves the later get.
        server.enqueue(new MockResponse());
        server.enqueue(token("access-1", "refresh-1"));
        DefaultOAuthApi api = signIn("jane", "secret");
        List<String> loggedOut = new ArrayList<>();

        // logout revokes the given token and passes it to the callback. The get that follows still
        // signs in, but the username and the password are overwritten by dashes of their own
        // lengths, 4 and 6.
        api.logout("access-0", loggedOut::add);
        api.get();

        assertEquals(List.of("access-0"), loggedOut);
        RecordedRequest revoke = server.takeRequest();
        assertEquals("/oauth/revoke", revoke.getPath());
        assertEquals("token=access-0", revoke.getBody().readUtf8());
        String afterLogout = server.takeRequest().getBody().readUtf8();
        assertTrue(afterLogout.contains("username=----&password=------"));
    }
}
