/*
 * Builds MarketplaceApiFactory instances for either username/password or refresh-token
 * credentials. All of them share one product supplier plus the optional decorator, download
 * processors and retry back-off set through the setters. A static initializer makes sure the
 * server URL system property is set, falling back to the default from MarketplaceApiFactory, and
 * each build reads that property again.
 */
package io.toro.marketplace.core;

import com.google.api.client.util.BackOff;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.MarketItemDownloadFunction;
import io.toro.marketplace.core.product.Product;

import java.util.EnumMap;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides marketplace api factories configured with the installed product, decorator,
 * download processors and retry back-off.
 */
public class DefaultMarketplaceApiFactoryProvider implements MarketplaceApiFactoryProvider {
    private static final Logger logger = LoggerFactory.getLogger(DefaultMarketplaceApiFactoryProvider.class);

    /**
     * System property name to resolve the marketplace server url.
     */
    public static String SERVER_URI_PROPERTY = "io.toro.marketplace.url";

    static {
        // Runs once when the class loads. An explicitly set non-empty property wins; otherwise the
        // default is written back, so later reads of the property find a value.
        String serverUrl = System.getProperty(SERVER_URI_PROPERTY);
        if (Strings.isNullOrEmpty(serverUrl)) {
            serverUrl = MarketplaceApiFactory.SERVER_URI.toString();
            System.setProperty(SERVER_URI_PROPERTY, serverUrl);
        }
    }


    /**
     * Supplies the installed product.
     */
    protected final Supplier<Product> product;
    /**
     * Optional settings that may stay null and are handed to the builder as they are.
     */
    protected EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors;
    protected MarketplaceApiDecorator decorator;
    protected BackOff retryBackOff;

    public DefaultMarketplaceApiFactoryProvider(Supplier<Product> product) {
        this.product = Preconditions.checkNotNull(product, "null product");
    }

    public void setDecorator(MarketplaceApiDecorator decorator) {
        this.decorator = decorator;
    }

    public void setDownloadProcessors(
            EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors) {
        this.downloadProcessors = downloadProcessors;
    }

    public void setRetryBackOff(BackOff retryBackOff) {
        this.retryBackOff = retryBackOff;
    }

    @Override
    public MarketplaceApiFactory get(String username, String password) {
        return apiFactoryBuilder().usernameAndPassword(username, password).build();
    }

    @Override
    public MarketplaceApiFactory get(String refreshToken) {
        return apiFactoryBuilder().refreshToken(refreshToken).build();
    }

    /**
     * Reads the fields and the server property on each call, so setter calls and property changes
     * affect only factories built afterwards.
     */
    protected MarketplaceApiFactoryBuilder apiFactoryBuilder() {
        return MarketplaceApiFactoryBuilder.create()
                .serverUri(System.getProperty(SERVER_URI_PROPERTY))
                .product(product)
                .decorator(decorator)
                .downloadProcessors(downloadProcessors)
                .retryBackOff(retryBackOff);
    }

}
