/*
 * Defines the client-side market contract. Most overloads are defaults that fill in missing
 * arguments and pass the call on to a few abstract methods. Calls without a Pageable use page 0
 * with DEFAULT_LIMIT entries, and plain-string searches are turned into a Query with
 * Visibility.ALL. The Async variants wrap the blocking calls in CompletableFuture.supplyAsync
 * without an executor, so they run on the common ForkJoinPool and any exception comes back as a
 * failed future.
 */
package io.toro.marketplace.core.market;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public interface MarketApi {

    /**
     * Page size for every overload without a Pageable; with page index 0 the defaults ask for
     * items 0 to 24.
     */
    int DEFAULT_LIMIT = 25;

    Optional<MarketItem> getItem(String marketplaceId, String version);

    /**
     * Passes null as the version, meaning no specific version was asked for.
     */
    default Optional<MarketItem> getItem(String marketplaceId) {
        return getItem(marketplaceId, null);
    }


    Page<MarketItem> getItems(Pageable pageable);

    Page<MarketItem> getInstalledItems(Pageable pageable);

    Page<MarketItem> getOutstandingItems(Pageable pageable);

    default Page<MarketItem> getItems() {
        return getItems(Pageable.create(0, DEFAULT_LIMIT));
    }

    default Page<MarketItem> getInstalledItems() {
        return getInstalledItems(Pageable.create(0, DEFAULT_LIMIT));
    }

    default Page<MarketItem> getOutstandingItems() {
        return getOutstandingItems(Pageable.create(0, DEFAULT_LIMIT));
    }

    boolean canUpload(String id, String version);

    boolean canUpload(MarketItem.Type type, String name, String version);

    CompletableFuture<MarketItem> uploadItem(MarketItem item, File content);

    CompletableFuture<MarketItem> uploadItem(MarketItem item, String content);

    CompletableFuture<MarketItem> uploadItem(MarketItem item, InputStream content, String filename);

    /**
     * The empty map is immutable, so implementations cannot write download options into it.
     */
    default <T> CompletableFuture<T> downloadItem(MarketItem item) {
        return downloadItem(item, Collections.emptyMap());
    }

    <T> CompletableFuture<T> downloadItem(MarketItem item, Map<String, Object> downloadProperties);

    /**
     * The cast picks the (String, Type) overload, since a bare null would be ambiguous with
     * (String, Pageable). Trace: searchItems("x") goes to ("x", null type), then to ("x", null,
     * page 0 limit 25), then to the Query overload.
     */
    default Page<MarketItem> searchItems(String q) {
        return searchItems(q, (MarketItem.Type) null);
    }

    default Page<MarketItem> searchItems(String q, Pageable pageable) {
        return searchItems(q, null, pageable);
    }

    default Page<MarketItem> searchItems(String q, MarketItem.Type itemType) {
        return searchItems(q, itemType, Pageable.create(0, DEFAULT_LIMIT));
    }

    /**
     * Every string-based search ends here: a null itemType goes into the builder unchanged, and
     * visibility is fixed to ALL.
     */
    default Page<MarketItem> searchItems(String q, MarketItem.Type itemType, Pageable pageable) {
        return searchItems(Query.builder().term(q).itemType(itemType).visibility(Query.Visibility.ALL).build(), pageable);
    }

    Page<MarketItem> searchRecommended(MarketItem.Type itemType, Query.Visibility visibility,
                                       String[] installed, Pageable pageable);

    /**
     * The blocking search runs on the common pool, and if searchRecommended throws, the future
     * completes exceptionally instead of the exception reaching the caller.
     */
    default CompletableFuture<Page<MarketItem>> searchRecommendedAsync(MarketItem.Type itemType,
                                                                       Query.Visibility visibility,
                                                                       String[] installed, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> searchRecommended(itemType, visibility, installed, pageable));
    }

    Page<MarketItem> searchItems(Query query, Pageable pageable);

    default CompletableFuture<Page<MarketItem>> searchItemsAsync(String q, MarketItem.Type itemType, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> searchItems(q, itemType, pageable));
    }

    default CompletableFuture<Page<MarketItem>> searchItemsAsync(Query query, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> searchItems(query, pageable));
    }

    boolean subscribeToItem(String marketItemId);

    /**
     * Same wrapping; the Boolean is whatever the blocking subscribeToItem returned.
     */
    default CompletableFuture<Boolean> subscribeToItemAsync(String marketItemId) {
        return CompletableFuture.supplyAsync(() -> subscribeToItem(marketItemId));
    }

    default Page<String> searchItemTags(String q) {
        return searchItemTags(q, Pageable.create(0, DEFAULT_LIMIT));
    }

    Page<String> searchItemTags(String q, Pageable pageable);

    default CompletableFuture<Page<String>> searchItemTagsAsync(String q, Pageable pageable) {
        return CompletableFuture.supplyAsync(() -> searchItemTags(q, pageable));
    }
}
