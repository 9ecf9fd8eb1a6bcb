package io.toro.marketplace.core;

/**
 * Creates a {@link MarketplaceApiFactory} for the given credentials.
 */
public interface MarketplaceApiFactoryProvider {

    /**
     * Returns marketplace api factory for specified credentials.
     *
     * @param username login
     * @param password password
     * @return marketplace api factory.
     */
    MarketplaceApiFactory get(String username, String password);

    /**
     * Returns marketplace api factory for specified refresh token.
     *
     * @param refreshToken refresh token
     * @return marketplace api factory.
     */
    MarketplaceApiFactory get(String refreshToken);
}
