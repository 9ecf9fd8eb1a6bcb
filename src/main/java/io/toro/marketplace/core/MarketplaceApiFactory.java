package io.toro.marketplace.core;

import com.google.common.base.Preconditions;

import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.market.MarketApi;

import java.net.URI;

/**
 * Hands out the marketplace APIs of one signed-in user; made by {@link MarketplaceApiFactoryBuilder}.
 */
public final class MarketplaceApiFactory {

    /**
     * The marketplace's address when the system property io.toro.marketplace.url names none.
     */
    public static final URI SERVER_URI = URI.create("https://marketplace.toro.io/");

    private final OAuthApi oAuthApi;
    private final MarketApi marketApi;

    MarketplaceApiFactory(OAuthApi oAuthApi, MarketApi marketApi) {
        this.oAuthApi = Preconditions.checkNotNull(oAuthApi, "null oauth api");
        this.marketApi = Preconditions.checkNotNull(marketApi, "null market api");
    }

    public OAuthApi oAuthApi() {
        return oAuthApi;
    }

    /**
     * The online MarketApi, wrapped by the decorator when one was given.
     */
    public MarketApi marketApi() {
        return marketApi;
    }
}
