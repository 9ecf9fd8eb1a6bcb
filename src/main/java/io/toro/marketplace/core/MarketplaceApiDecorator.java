package io.toro.marketplace.core;

import io.toro.marketplace.core.market.MarketApi;

/**
 * Wraps the {@link MarketApi} a factory hands out, typically in a
 * {@link io.toro.marketplace.core.market.DelegatingMarketApi}.
 */
@FunctionalInterface
public interface MarketplaceApiDecorator {

    MarketApi decorate(MarketApi marketApi);
}
