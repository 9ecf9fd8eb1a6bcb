/*
 * Fetches OAuth tokens from an HTTP auth API, either with a username and password or with a
 * refresh token, and revokes a token on logout. get performs the actual request, while login goes
 * through a supplier that memoizes get for five seconds, so repeated calls in that window share
 * one token. After the first successful password login, the stored password is overwritten and
 * replaced by the returned refresh token, so later fetches use the refresh-token path. Both
 * request paths map failed responses through the supplied exception parser.
 */
package io.toro.marketplace.core.auth;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import io.toro.marketplace.core.ApiAuthenticationException;
import io.toro.marketplace.core.ApiServiceException;
import io.toro.marketplace.core.product.Product;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import retrofit2.Response;

/**
 * Generates oauth access token by either username/password credentials or refresh token,
 * performs revoke request on logout. Uses a memoizing supplier for the token.
 */
public class DefaultOAuthApi implements OAuthApi, Supplier<OAuthToken> {

    private final HttpAuthApi api;
    private final OAuthClientDetails client;
    private final Supplier<OAuthToken> loader;
    private final Product product;
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;
    /*
        Kept as char arrays so sensitive information can be overwritten once no longer in use.
    */
    private char[] principal;
    /**
     * Holds the password before the first successful login and the refresh token afterwards.
     */
    private char[] credentials;


    /**
     * Constructs OAuth token supplier for username and password credentials specified.
     */
    public DefaultOAuthApi(HttpAuthApi api, OAuthClientDetails client, Product product,
            BiFunction<Response, Throwable, ApiServiceException> exceptionParser, String username,
            String password) {
        this.api = Preconditions.checkNotNull(api, "null api");
        this.client = Preconditions.checkNotNull(client, "null client details");
        this.product = Preconditions.checkNotNull(product, "null product");
        this.exceptionParser = Preconditions
                .checkNotNull(exceptionParser, "null exception parser");
        this.principal = Strings.nullToEmpty(username).toCharArray();
        this.credentials = Strings.nullToEmpty(password).toCharArray();
        // Wraps this::get, so login returns the cached token for five seconds after each fetch
        // instead of calling the server again.
        this.loader = Suppliers.memoizeWithExpiration(this::get, 5, TimeUnit.SECONDS);
    }

    /**
     * Constructs OAuth token supplier for refresh token credentials specified.
     */
    public DefaultOAuthApi(HttpAuthApi api, OAuthClientDetails client, Product product,
            BiFunction<Response, Throwable, ApiServiceException> exceptionParser, String refreshToken) {
        // Passing a null username leaves principal empty, which makes get take the refresh-token
        // path with the token stored as credentials.
        this(api, client, product, exceptionParser, null, refreshToken);
    }

    @Override
    public OAuthToken get() {
        //When only refresh token in constructor.
        OAuthToken token;
        // The path is chosen only by whether principal is empty, so a password instance built with
        // an empty username also ends up here.
        if (principal.length == 0) {
            token = login(new String(credentials));
        } else {
            token = login(new String(principal), new String(credentials));
            if (token != null) {
                // The password chars are overwritten before the array reference is swapped for the
                // refresh token. Principal is cleared last so the next get takes the refresh path.
                Arrays.fill(credentials, '-');
                credentials = token.refreshToken().toCharArray();
                principal = new char[0];
            }
        }
        // A successful response with a null body also reaches this point and is reported as an
        // authentication failure.
        if (token == null) {
            throw new ApiAuthenticationException(
                    "Failed to fetch access token using the provided credentials (principal="
                            + new String(principal) + ", credentials=[PROTECTED])"
            );
        }
        return token;
    }

    @Override
    public OAuthToken login() {
        return loader.get();
    }

    @Override
    public void logout(String token, Consumer<String> consumer) {
        if (token == null) {
            return;
        }
        try {
            // Blocks until the revoke request completes, and an interruption is swallowed the same
            // way as a failure.
            api.revokeToken(token).get();
        } catch (InterruptedException | ExecutionException e) {
            // a failed revocation is ignored
        } finally {
            // Runs whether or not revocation succeeded: both stored arrays are overwritten and the
            // consumer always receives the token.
            Arrays.fill(principal, '-');
            Arrays.fill(credentials, '-');
            consumer.accept(token);
        }
    }

    private OAuthToken login(String username, String password) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(username), "empty username");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(password), "empty password");
        try {
            return api.getTokenByPassword(client.id(), client.secret(), product.key(),
                    client.sessionId(), "password", username, password)
                    .handle((response, cause) -> {
                        // A successful response yields its body, and a 404 is reported as an
                        // unavailable server. Any other response or failure is converted by the
                        // exception parser, and exceptions thrown here reach get wrapped in an
                        // ExecutionException.
                        if (response != null) {
                            if (response.isSuccessful()) {
                                return response.body();
                            } else if (response.code() == 404) {
                                throw new ApiServiceException("Authentication server is not available (404)",
                                        cause);
                            }
                        }
                        throw exceptionParser.apply(response, cause);
                    }).get();
        } catch (InterruptedException ex) {
            throw new ApiAuthenticationException("Authentication request was interrupted",
                    ex);
        } catch (ExecutionException ex) {
            // An ApiAuthenticationException is rethrown unwrapped. Every other cause, including
            // the 404 ApiServiceException from the handler, is wrapped in a new
            // ApiServiceException.
            if (ex.getCause() instanceof ApiAuthenticationException) {
                throw ApiAuthenticationException.class.cast(ex.getCause());
            }
            throw new ApiServiceException("Failed to fetch access token", ex.getCause());
        }
    }

    private OAuthToken login(String refreshToken) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(refreshToken), "empty refresh token");
        try {
            return api.getTokenByRefreshToken(client.id(), client.secret(), product.key(),
                    client.sessionId(), "refresh_token",
                    refreshToken).handle((response, cause) -> {
                // Same response handling as the password login, but with refresh_token as the
                // grant type.
                if (response != null) {
                    if (response.isSuccessful()) {
                        return response.body();
                    } else if (response.code() == 404) {
                        throw new ApiServiceException("Authentication server is not available (404)",
                                cause);
                    }
                }
                throw exceptionParser.apply(response, cause);
            }).get();
        } catch (InterruptedException ex) {
            throw new ApiAuthenticationException("Authentication request was interrupted", ex);
        } catch (ExecutionException ex) {
            if (ex.getCause() instanceof ApiAuthenticationException) {
                throw ApiAuthenticationException.class.cast(ex.getCause());
            }
            throw new ApiServiceException(
                    "Failed to fetch access token using the provided refresh token",
                    ex.getCause());
        }
    }
}
