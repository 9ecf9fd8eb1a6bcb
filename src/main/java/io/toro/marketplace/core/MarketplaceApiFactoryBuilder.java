/*
 * Collects the server address, product and credentials, plus an optional decorator, download
 * processors and retry back-off. In build it wires OkHttp clients and Retrofit services into a
 * DefaultOAuthApi and a DefaultMarketApi. The product supplier is called once there for the OAuth
 * client details, while the supplier itself goes to the market API. Both clients share the
 * optional retry interceptor. The market client also adds a bearer token, taken from the OAuth API
 * on each request. parse turns failed responses into exceptions.
 */
package io.toro.marketplace.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.util.BackOff;
import com.google.common.base.Preconditions;

import io.toro.marketplace.core.auth.DefaultOAuthApi;
import io.toro.marketplace.core.auth.HttpAuthApi;
import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.auth.OAuthClientDetails;
import io.toro.marketplace.core.market.DefaultMarketApi;
import io.toro.marketplace.core.market.HttpMarketApi;
import io.toro.marketplace.core.market.MarketApi;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.MarketItemDownloadFunction;
import io.toro.marketplace.core.product.Product;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds a {@link MarketplaceApiFactory} for one user, signed in by password or by refresh token.
 */
public final class MarketplaceApiFactoryBuilder {

    private String serverUri;
    private Supplier<Product> product;
    private MarketplaceApiDecorator decorator;
    /**
     * Starts empty and is never null, so build can always pass a map.
     */
    private Map<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors = Collections.emptyMap();
    private BackOff retryBackOff;
    private String username;
    private String password;
    private String refreshToken;

    private MarketplaceApiFactoryBuilder() {
    }

    public static MarketplaceApiFactoryBuilder create() {
        return new MarketplaceApiFactoryBuilder();
    }

    public MarketplaceApiFactoryBuilder serverUri(String serverUri) {
        this.serverUri = serverUri;
        return this;
    }

    public MarketplaceApiFactoryBuilder product(Supplier<Product> product) {
        this.product = product;
        return this;
    }

    /**
     * Null hands out the MarketApi as it is.
     */
    public MarketplaceApiFactoryBuilder decorator(MarketplaceApiDecorator decorator) {
        this.decorator = decorator;
        return this;
    }

    /**
     * Null registers none, so downloads give the content's bytes.
     */
    public MarketplaceApiFactoryBuilder downloadProcessors(
            EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors) {
        this.downloadProcessors = downloadProcessors == null ? Collections.emptyMap() : downloadProcessors;
        return this;
    }

    /**
     * Spaces the retries of a request that could not reach the server, until it says stop; null
     * retries nothing.
     */
    public MarketplaceApiFactoryBuilder retryBackOff(BackOff retryBackOff) {
        this.retryBackOff = retryBackOff;
        return this;
    }

    /**
     * The two ways to sign in replace each other: whichever setter ran last decides.
     */
    public MarketplaceApiFactoryBuilder usernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
        this.refreshToken = null;
        return this;
    }

    public MarketplaceApiFactoryBuilder refreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        this.username = null;
        this.password = null;
        return this;
    }

    public MarketplaceApiFactory build() {
        Preconditions.checkState(serverUri != null, "no server uri");
        Preconditions.checkState(product != null, "no product");
        // A username alone satisfies this check, whatever the password is.
        Preconditions.checkState(username != null || refreshToken != null, "no credentials");
        Product installed = product.get();
        ObjectMapper objectMapper = new ObjectMapper();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (retryBackOff != null) {
            httpClient.addInterceptor(retrying(retryBackOff));
        }
        // This client is built before the bearer interceptor is added, so sign-in requests carry
        // no Authorization header. The market client is derived from it through newBuilder and
        // keeps its retry interceptor.
        OkHttpClient authClient = httpClient.build();
        BiFunction<Response, Throwable, ApiServiceException> exceptionParser = MarketplaceApiFactoryBuilder::parse;

        HttpAuthApi authApi = retrofit(authClient, objectMapper).create(HttpAuthApi.class);
        OAuthClientDetails client = OAuthClientDetails.create(installed.name(), installed.key(),
                UUID.randomUUID().toString());
        // Password sign-in is used when a username was set; otherwise refresh-token sign-in is
        // used.
        OAuthApi oAuthApi = username != null
                ? new DefaultOAuthApi(authApi, client, installed, exceptionParser, username, password)
                : new DefaultOAuthApi(authApi, client, installed, exceptionParser, refreshToken);

        // The marketplace's own endpoints carry the signed-in user's token.
        OkHttpClient marketClient = authClient.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + oAuthApi.login().accessToken())
                        .build()))
                .build();
        MarketApi marketApi = new DefaultMarketApi(retrofit(marketClient, objectMapper).create(HttpMarketApi.class),
                product, oAuthApi, exceptionParser, downloadProcessors, objectMapper);
        // The decorator receives the undecorated market API, and its result is what marketApi()
        // returns.
        return new MarketplaceApiFactory(oAuthApi, decorator == null ? marketApi : decorator.decorate(marketApi));
    }

    private Retrofit retrofit(OkHttpClient client, ObjectMapper objectMapper) {
        return new Retrofit.Builder()
                .baseUrl(serverUri)
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build();
    }

    /**
     * Refused credentials (401, 403) are an authentication failure; every other failure, a
     * service failure.
     */
    private static ApiServiceException parse(Response response, Throwable cause) {
        // A null response means no answer came back at all, as with a connection failure.
        if (response == null) {
            return new ApiServiceException("Marketplace could not be reached", cause);
        }
        String message = "Marketplace answered " + response.code() + ": " + errorBody(response);
        // For example, a 403 with body "forbidden" gives ApiAuthenticationException("Marketplace
        // answered 403: forbidden"), while a 500 gives a plain ApiServiceException.
        if (response.code() == 401 || response.code() == 403) {
            return new ApiAuthenticationException(message, cause);
        }
        return new ApiServiceException(message, cause);
    }

    private static String errorBody(Response response) {
        // Reading closes the error body. A missing or unreadable body becomes an empty string, so
        // the message still forms.
        try (ResponseBody body = response.errorBody()) {
            return body == null ? "" : body.string();
        } catch (IOException e) {
            return "";
        }
    }

    private static Interceptor retrying(BackOff backOff) {
        return chain -> {
            // Reset at the start of each intercepted request, so each call begins a fresh sequence
            // of waits.
            backOff.reset();
            while (true) {
                try {
                    // Only IOException is retried; an HTTP error status is a normal response and
                    // returns at once.
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    long wait = backOff.nextBackOffMillis();
                    // When the back-off signals stop, the last IOException is rethrown to the
                    // caller.
                    if (wait == BackOff.STOP) {
                        throw e;
                    }
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException interrupted) {
                        // An interrupt ends the retries: the interrupt flag is restored and the
                        // original failure is rethrown.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
        };
    }
}
