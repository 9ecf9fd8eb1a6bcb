/*
 * Implements the marketplace client by sending each request through HttpMarketApi and turning the
 * answers into items, pages, booleans or processed downloads. Every request passes through call(),
 * which hands the response or transport error to body(): a successful answer yields its body, and
 * anything else goes to the exception parser and is thrown. Blocking methods wait with await(),
 * which rethrows unchecked failures unchanged, while uploads and downloads return the future. The
 * current Product is read from its supplier on each request, and requests that need authorization
 * sign in through OAuthApi each time.
 */
package io.toro.marketplace.core.market;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.core.ApiServiceException;
import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.product.Product;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The online {@link MarketApi}: every call goes to the marketplace through {@link HttpMarketApi},
 * signed in through the {@link OAuthApi}. A failed answer or transport error becomes the
 * exception parser's ApiServiceException; the blocking calls throw it as it is.
 */
public class DefaultMarketApi implements MarketApi {

    /**
     * Content type given to every uploaded file, whatever the file holds.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final HttpMarketApi api;
    /**
     * Read again on each request, so a product that changes after construction is used by later
     * calls.
     */
    private final Supplier<Product> product;
    private final OAuthApi oAuthApi;
    /**
     * Gets the failed Response, or null when no answer arrived, and the transport error, or null
     * when the server did answer; body() throws what it returns.
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;
    /**
     * Keyed by item type; a type with no entry downloads as raw bytes.
     */
    private final Map<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors;
    private final ObjectMapper objectMapper;

    public DefaultMarketApi(HttpMarketApi api, Supplier<Product> product, OAuthApi oAuthApi,
            BiFunction<Response, Throwable, ApiServiceException> exceptionParser,
            Map<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors, ObjectMapper objectMapper) {
        this.api = Preconditions.checkNotNull(api, "null api");
        this.product = Preconditions.checkNotNull(product, "null product");
        this.oAuthApi = Preconditions.checkNotNull(oAuthApi, "null oauth api");
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exception parser");
        this.downloadProcessors = Preconditions.checkNotNull(downloadProcessors, "null download processors");
        this.objectMapper = Preconditions.checkNotNull(objectMapper, "null object mapper");
    }

    /**
     * Only a 404 becomes an empty Optional; any other failure goes through body() and is thrown by
     * await().
     */
    @Override
    public Optional<MarketItem> getItem(String marketplaceId, String version) {
        return await(api.getItem(marketplaceId, version).handle((response, cause) -> {
            // A missing item is an answer, not a failure.
            if (response != null && response.code() == 404) {
                return Optional.<MarketItem>empty();
            }
            return Optional.of(body(response, cause));
        }));
    }

    @Override
    public Page<MarketItem> getItems(Pageable pageable) {
        return list(MarketItem.Status.ALL, pageable);
    }

    @Override
    public Page<MarketItem> getInstalledItems(Pageable pageable) {
        return list(MarketItem.Status.INSTALLED, pageable);
    }

    @Override
    public Page<MarketItem> getOutstandingItems(Pageable pageable) {
        return list(MarketItem.Status.OUTSTANDING, pageable);
    }

    /**
     * The v1 list answers every item of the status; the page is cut from it here.
     */
    private Page<MarketItem> list(MarketItem.Status status, Pageable pageable) {
        // Sends the product key, a fresh access token and the status in lower case, e.g. INSTALLED
        // as "installed"; Locale.ROOT keeps the case mapping from depending on the default locale.
        List<MarketItem> items = await(call(api.getItems(product.get().key(), token(),
                status.name().toLowerCase(Locale.ROOT)), MarketItemListResponse::items));
        // The long product avoids int overflow. With 25 items and a page size of 10, page 2 gives
        // from 20 and to 25, so 5 items and a total of 25; page 5 gives from 25 and to 25, so an
        // empty page.
        int from = (int) Math.min((long) pageable.getPageNumber() * pageable.getPageSize(), items.size());
        int to = Math.min(from + pageable.getPageSize(), items.size());
        return new DefaultPage<>(items.subList(from, to), pageable, items.size());
    }

    /**
     * An item can be uploaded unless the marketplace already holds that version of it.
     */
    @Override
    public boolean canUpload(String id, String version) {
        // A 404 gives true. If item 1.2 also lists 1.0 and 1.1 as available versions, asking for
        // 1.1 gives false.
        return getItem(id, version).map(item -> !holds(item, version)).orElse(true);
    }

    @Override
    public boolean canUpload(MarketItem.Type type, String name, String version) {
        // Only results whose name equals the given one exactly, case included, are counted; when
        // none match, the answer is true.
        return searchItems(name, type).getItems().stream()
                .filter(item -> item.name().equals(name))
                .noneMatch(item -> holds(item, version));
    }

    /**
     * True when the version is the item's current one or one of its available versions.
     */
    private static boolean holds(MarketItem item, String version) {
        return item.version().equals(version) || item.availableVersions().contains(version);
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, File content) {
        // Reads the whole file into memory first; a read error is thrown at once as
        // UncheckedIOException instead of failing the future.
        try {
            return uploadFile(item, RequestBody.create(OCTET_STREAM, Files.readAllBytes(content.toPath())),
                    content.getName());
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read the content of " + content.getName(), e);
        }
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, String content) {
        return call(api.uploadTextItem(product.get().key(), token(), item.id(), item.version(), content, toJson(item)),
                this::readItem);
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, InputStream content, String filename) {
        try {
            // The stream is read to its end here, and closing it is left to the caller.
            return uploadFile(item, RequestBody.create(OCTET_STREAM, ByteStreams.toByteArray(content)), filename);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read the content of " + filename, e);
        }
    }

    /**
     * Builds a "file" part and a "json" part describing the item. token() runs on the calling
     * thread, so a sign-in failure is thrown before any future exists.
     */
    private CompletableFuture<MarketItem> uploadFile(MarketItem item, RequestBody content, String filename) {
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", filename, content);
        MultipartBody.Part json = MultipartBody.Part.createFormData("json", toJson(item));
        return call(api.uploadFileItem(product.get().key(), token(), item.id(), item.version(), file, json),
                this::readItem);
    }

    /**
     * The content goes to the download function registered for the item's type; without one, the
     * future gives the content's bytes.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> CompletableFuture<T> downloadItem(MarketItem item, Map<String, Object> downloadProperties) {
        // The body is closed when the try block ends, so a download function must finish reading
        // the stream before it returns. The cast is unchecked: with no function registered, T must
        // be byte[], otherwise the caller gets a ClassCastException where it uses the result.
        return call(api.downloadItem(item.id(), item.version()), body -> {
            try (ResponseBody content = body) {
                MarketItemDownloadFunction function = downloadProcessors.get(item.type());
                return (T) (function == null ? content.bytes()
                        : function.apply(item, content.byteStream(), downloadProperties));
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to process the download of " + item.id(), e);
            }
        });
    }

    @Override
    public Page<MarketItem> searchRecommended(MarketItem.Type itemType, Query.Visibility visibility,
            String[] installed, Pageable pageable) {
        // The server does the paging: the page number and size are passed through, and the page's
        // total comes from its totalResults.
        return await(call(api.recommendedItems(product.get().name(), installed, key(itemType),
                visibility.getPublishType(), pageable.getPageNumber(), pageable.getPageSize()),
                paged -> new DefaultPage<>(paged.items(), pageable, paged.totalResults())));
    }

    @Override
    public Page<MarketItem> searchItems(Query query, Pageable pageable) {
        return await(call(api.searchItems(product.get().name(), query.term(), key(query.itemType()),
                query.visibility().getPublishType(), pageable.getPageNumber(), pageable.getPageSize()),
                paged -> new DefaultPage<>(paged.items(), pageable, paged.totalResults())));
    }

    @Override
    public boolean subscribeToItem(String marketItemId) {
        // Returns true on any successful answer; a failure throws instead, so false is never
        // returned.
        return await(call(api.subscribeToItem(marketItemId), body -> true));
    }

    @Override
    public Page<String> searchItemTags(String q, Pageable pageable) {
        return await(call(api.searchItemTags(q, pageable.getPageNumber(), pageable.getPageSize()),
                paged -> new DefaultPage<>(paged.items(), pageable, paged.totalResults())));
    }

    private String token() {
        // Signs in again for each request that needs a token.
        return oAuthApi.login().accessToken();
    }

    private static String key(MarketItem.Type type) {
        // A null type is passed on as null rather than failing.
        return type == null ? null : type.getKey();
    }

    private String toJson(MarketItem item) {
        try {
            return objectMapper.writeValueAsString(item);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed to write " + item.id() + " as JSON", e);
        }
    }

    /**
     * Closes the body after reading; a parse error becomes UncheckedIOException, which await()
     * rethrows unchanged.
     */
    private MarketItem readItem(ResponseBody body) {
        try (ResponseBody json = body) {
            return objectMapper.readValue(json.string(), MarketItem.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read the uploaded item", e);
        }
    }

    private <B, R> CompletableFuture<R> call(CompletableFuture<Response<B>> call, Function<B, R> onSuccess) {
        // handle runs on both success and failure; an exception thrown by body() or onSuccess
        // makes the returned future fail with it.
        return call.handle((response, cause) -> onSuccess.apply(body(response, cause)));
    }

    /**
     * The response is null when the request failed in transport; a non-2xx response reaches the
     * parser with a null cause.
     */
    private <B> B body(Response<B> response, Throwable cause) {
        if (response != null && response.isSuccessful()) {
            return response.body();
        }
        throw exceptionParser.apply(response, cause);
    }

    /**
     * get() unwraps the CompletionException that a failed handle produces, so e.getCause() is the
     * exception thrown by body() or onSuccess. Unchecked causes are rethrown as they are, and
     * checked ones are wrapped. On interrupt the thread's flag is restored before the exception is
     * thrown.
     */
    private static <T> T await(CompletableFuture<T> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ApiServiceException("Marketplace request was interrupted", e);
        } catch (ExecutionException e) {
            Throwables.throwIfUnchecked(e.getCause());
            throw new ApiServiceException("Marketplace request failed", e.getCause());
        }
    }
}
