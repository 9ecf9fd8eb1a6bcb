/*
 * Meets the MarketApi contract without contacting any server. Lookups return an empty page, an
 * empty Optional or false, and most of them log at debug level. Uploads, downloads and tag
 * searches throw UnsupportedOperationException at call time. The inherited async search and
 * subscribe defaults still complete with those empty results. All three tag-search methods are
 * overridden, so even the async one throws directly instead of returning a failed future.
 */
package io.toro.marketplace.core.market;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineMarketApi implements MarketApi {

    /**
     * Built from getClass(), so a subclass logs under its own class name; it is protected so
     * subclasses can use it.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public Optional<MarketItem> getItem(String marketplaceId, String version) {
        logger.debug("(offline) No market item found with id {}", marketplaceId);
        return Optional.empty();
    }

    @Override
    public Page<MarketItem> getItems(Pageable pageable) {
        logger.debug("(offline) No market items found");
        return Page.empty();
    }

    @Override
    public Page<MarketItem> getInstalledItems(Pageable pageable) {
        logger.debug("(offline) No installed market items found");
        return Page.empty();
    }

    @Override
    public Page<MarketItem> getOutstandingItems(Pageable pageable) {
        logger.debug("(offline) No outstanding market items found");
        return Page.empty();
    }

    /**
     * Returning false matches the uploadItem methods below, which all throw.
     */
    @Override
    public boolean canUpload(String id, String version) {
        return false;
    }

    @Override
    public boolean canUpload(MarketItem.Type type, String name, String version) {
        return false;
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, File content) {
        // Thrown directly rather than as a failed future, so code that chains on the result must
        // also catch at the call.
        throw new UnsupportedOperationException("Can't upload items while offline");
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, String content) {
        throw new UnsupportedOperationException("Can't upload items while offline");
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, InputStream content, String filename) {
        throw new UnsupportedOperationException("Can't upload items while offline");
    }

    @Override
    public <T> CompletableFuture<T> downloadItem(MarketItem item, Map<String, Object> downloadProperties) {
        // The one-argument default downloadItem delegates here, so it throws the same way.
        throw new UnsupportedOperationException("Can't download items while offline");
    }

    @Override
    public Page<MarketItem> searchRecommended(MarketItem.Type itemType, Query.Visibility visibility, String[] installed, Pageable pageable) {
        // Unlike the other empty results, this one is returned without a debug log.
        return Page.empty();
    }

    @Override
    public Page<MarketItem> searchItems(Query query, Pageable pageable) {
        logger.debug("(offline) No market items found");
        return Page.empty();
    }

    @Override
    public boolean subscribeToItem(String marketItemId) {
        logger.debug("(offline) Can't subscribe while offline");
        return false;
    }

    /**
     * Overridden even though the default would reach the throwing overload anyway, so both give
     * the same message.
     */
    @Override
    public Page<String> searchItemTags(String q) {
        throw new UnsupportedOperationException("Can't search tags while offline");
    }

    @Override
    public Page<String> searchItemTags(String q, Pageable pageable) {
        throw new UnsupportedOperationException("Can't search tags while offline");
    }

    @Override
    public CompletableFuture<Page<String>> searchItemTagsAsync(String q, Pageable pageable) {
        // Replaces the supplyAsync default; without this override the exception would arrive
        // inside the returned future instead of at the call.
        throw new UnsupportedOperationException("Can't search tags while offline");
    }
}
