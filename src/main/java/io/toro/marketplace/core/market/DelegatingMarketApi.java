/*
 * Passes each MarketApi call shown straight to a wrapped MarketApi and returns its result
 * unchanged, adding no caching, checks or error handling. A subclass can override only the calls
 * it wants to change and keep the pass-through for the rest, using the protected delegate field to
 * reach the wrapped instance. The constructor rejects a null delegate, so no forwarding method can
 * meet one.
 */
package io.toro.marketplace.core.market;

import com.google.common.base.Preconditions;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Delegating wrapper of the {@link MarketApi}.
 */
public class DelegatingMarketApi implements MarketApi {

    /**
     * Set once in the constructor and never reassigned; protected so subclasses can call the
     * wrapped API directly.
     */
    protected final MarketApi delegate;

    /**
     * Preconditions.checkNotNull throws NullPointerException with the message "null delegate" when
     * given null, so the failure happens at construction rather than on the first forwarded call.
     */
    public DelegatingMarketApi(MarketApi delegate) {
        this.delegate = Preconditions.checkNotNull(delegate, "null delegate");
    }

    /**
     * Whether an unknown id yields an empty Optional or something else is decided entirely by the
     * delegate.
     */
    @Override
    public Optional<MarketItem> getItem(String id) {
        return delegate.getItem(id);
    }

    @Override
    public Optional<MarketItem> getItem(String id, String version) {
        return delegate.getItem(id, version);
    }

    @Override
    public Page<MarketItem> getItems(Pageable pageable) {
        return delegate.getItems(pageable);
    }

    @Override
    public Page<MarketItem> getInstalledItems(Pageable pageable) {
        return delegate.getInstalledItems(pageable);
    }

    @Override
    public Page<MarketItem> getOutstandingItems(Pageable pageable) {
        return delegate.getOutstandingItems(pageable);
    }

    @Override
    public Page<MarketItem> getItems() {
        return delegate.getItems();
    }

    @Override
    public Page<MarketItem> getInstalledItems() {
        return delegate.getInstalledItems();
    }

    @Override
    public Page<MarketItem> getOutstandingItems() {
        return delegate.getOutstandingItems();
    }

    @Override
    public boolean canUpload(String id, String version) {
        return delegate.canUpload(id, version);
    }

    @Override
    public boolean canUpload(MarketItem.Type type, String name, String version) {
        return delegate.canUpload(type, name, version);
    }

    /**
     * The delegate's future is returned as is, so its failures and completion thread reach the
     * caller unchanged.
     */
    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, File file) {
        return delegate.uploadItem(item, file);
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, String content) {
        return delegate.uploadItem(item, content);
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, InputStream source, String fileName) {
        return delegate.uploadItem(item, source, fileName);
    }

    /**
     * T is inferred at the call site and is not checked here; the result holds whatever type the
     * delegate completes the future with.
     */
    @Override
    public <T> CompletableFuture<T> downloadItem(MarketItem item) {
        return delegate.downloadItem(item);
    }

    @Override
    public <T> CompletableFuture<T> downloadItem(MarketItem item, Map<String, Object> properties) {
        return delegate.downloadItem(item, properties);
    }

    @Override
    public Page<MarketItem> searchItems(String q) {
        return delegate.searchItems(q);
    }

    @Override
    public Page<MarketItem> searchItems(String q, Pageable pageable) {
        return delegate.searchItems(q, pageable);
    }

    @Override
    public Page<MarketItem> searchItems(String q, MarketItem.Type type) {
        return delegate.searchItems(q, type);
    }

    @Override
    public Page<MarketItem> searchItems(String q, MarketItem.Type type,
            Pageable pageable) {
        return delegate.searchItems(q, type, pageable);
    }

    /**
     * The installed array is passed by reference, not copied, so the delegate sees any changes the
     * caller makes to it.
     */
    @Override
    public Page<MarketItem> searchRecommended(MarketItem.Type itemType, Query.Visibility visibility, String[] installed,
            Pageable pageable) {
        return delegate.searchRecommended(itemType, visibility, installed, pageable);
    }

    @Override
    public CompletableFuture<Page<MarketItem>> searchRecommendedAsync(MarketItem.Type itemType, Query.Visibility visibility,
            String[] installed, Pageable pageable) {
        return delegate.searchRecommendedAsync(itemType, visibility, installed, pageable);
    }

    @Override
    public Page<MarketItem> searchItems(Query query, Pageable pageable) {
        return delegate.searchItems(query, pageable);
    }

    @Override
    public CompletableFuture<Page<MarketItem>> searchItemsAsync(String q, MarketItem.Type type, Pageable pageable) {
        return delegate.searchItemsAsync(q, type, pageable);
    }

    @Override
    public CompletableFuture<Page<MarketItem>> searchItemsAsync(Query query, Pageable pageable) {
        return delegate.searchItemsAsync(query, pageable);
    }

    /**
     * The boolean result comes straight from the delegate; this class gives it no extra meaning.
     */
    @Override
    public boolean subscribeToItem(String marketItemId) {
        return delegate.subscribeToItem(marketItemId);
    }

    @Override
    public CompletableFuture<Boolean> subscribeToItemAsync(String marketItemId) {
        return delegate.subscribeToItemAsync(marketItemId);
    }

    @Override
    public Page<String> searchItemTags(String q) {
        return delegate.searchItemTags(q);
    }

    @Override
    public Page<String> searchItemTags(String q, Pageable pageable) {
        return delegate.searchItemTags(q, pageable);
    }

    @Override
    public CompletableFuture<Page<String>> searchItemTagsAsync(String q,
            Pageable pageable) {
        return delegate.searchItemTagsAsync(q, pageable);
    }
}
