/*
 * Client for a tracker service reached over HTTP through a Retrofit-generated interface. Each
 * operation has an async form that maps a successful response to its body and turns any other
 * outcome into the exception built by exceptionParser. Each also has a blocking form that waits
 * with get() and then either falls back to an empty or false result or throws an
 * ApiServiceException. Documents from a search are wrapped in cglib proxies that fetch the full
 * document on first access to logs, properties or states. A single fetched document has its states
 * wrapped so that writeContent streams each state's content from the server.
 */
package io.toro.martini.tracker;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteStreams;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;
import io.toro.martini.ResourceNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Default implementation of {@link TrackerApi}
 */
public class DefaultTrackerApi implements TrackerApi {

    private static final Logger logger = LoggerFactory.getLogger(DefaultTrackerApi.class);

    /**
     * Generated by Retrofit; its methods return futures of Retrofit responses, which every async
     * method post-processes with handle.
     */
    private final HttpTrackerApi api;
    /**
     * Receives the response, which is null when the call failed before one arrived, and the
     * throwable, which is null when the server answered with a non-success status; its result is
     * thrown inside handle.
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    public DefaultTrackerApi(final Retrofit retrofit, final BiFunction<Response, Throwable,
            ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "null retrofit");
        this.api = retrofit.create(HttpTrackerApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exception parser");
    }

    @Override
    public Page<Document.Type> getDocumentTypes(final DocumentTypeSearchParam param, final Pageable pageable) {
        try {
            // Any failure, including an error status turned into an ApiServiceException, is logged
            // at debug level and reported as an empty page rather than thrown.
            return getDocumentTypesAsync(param, pageable).get();
        }
        catch (InterruptedException | ExecutionException e) {
            logger.debug("Failed to document types from server", e);
            return Page.empty();
        }
    }

    @Override
    public CompletableFuture<Page<Document.Type>> getDocumentTypesAsync(final DocumentTypeSearchParam param,
                                                                        final Pageable pageable) {
        // Sends the name filter plus page number and size. Throwing from handle completes the
        // future exceptionally with a CompletionException, and get() then throws an
        // ExecutionException whose cause is the parser's exception.
        return api.getDocumentTypes(param.name(), pageable.getPageNumber(), pageable.getPageSize())
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        final PaginatedDocumentType page = response.body();
                        // The server's paginated body becomes a DefaultPage with its items, its
                        // own pageable and its total count.
                        return new DefaultPage<>(page.items(), page.toPageable(), page.totalResults());
                    }
                    // propagate failure
                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public Optional<Document.Type> getDocumentType(final String id) {
        try {
            final Document.Type type = getDocumentTypeAsync(id).get();
            // A null body becomes an empty Optional, as does any failure caught below.
            return Optional.ofNullable(type);
        }
        catch (InterruptedException | ExecutionException ex) {
            logger.debug("Failed to fetch thread '{}' from server", id, ex);
            return Optional.empty();
        }
    }

    @Override
    public CompletableFuture<Document.Type> getDocumentTypeAsync(final String id) {
        return api.getDocumentType(id) // perform async
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }
                    // propagate failure
                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public Document.Type saveDocumentType(final Document.Type type) {
        try {
            // Unlike the lookups, saving never hides a failure: every error path ends in a thrown
            // ApiServiceException.
            return saveDocumentTypeAsync(type).get();
        }
        // propagate failure
        catch (InterruptedException e) {
            throw new ApiServiceException("Failed to save type '" + type + "' because the request was interrupted", e);
        }
        catch (ExecutionException e) {
            // check if exception has a cause
            if (e.getCause() != null) {
                // is this individual exception?
                Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
            }
            // An ApiServiceException from the parser is rethrown unchanged above; anything else is
            // wrapped with its root cause's message, e.g. a root IOException "timeout" gives
            // "Failed to save document type 'T' (timeout)".
            final Throwable cause = Throwables.getRootCause(e);
            throw new ApiServiceException("Failed to save document type '" +
                    type + "' (" + cause.getMessage() + ")", e);
        }
    }

    @Override
    public CompletableFuture<Document.Type> saveDocumentTypeAsync(final Document.Type type) {
        return api.saveDocumentType(type) // perform async
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }
                    // propagate failure
                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public boolean deleteDocumentType(final String id) {
        try {
            // true means the server deleted the type; false means it was not found or the wait was
            // interrupted.
            return deleteDocumentTypeAsync(id).get();
        }
        catch (final InterruptedException ex) {
            logger.debug("Delete request for document type '{}' was interrupted", id, ex);
            return false;
        }
        catch (final ExecutionException e) {
            // The root cause is checked first, so a ResourceNotFoundException at the bottom of the
            // chain yields false; other ApiServiceExceptions are rethrown as they are and the rest
            // are wrapped.
            final Throwable cause = Throwables.getRootCause(e);
            if (cause instanceof ResourceNotFoundException) {
                return false;
            }
            Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
            throw new ApiServiceException("Failed to delete document type '" +
                    id + "' (" + cause.getMessage() + ")", e);
        }
    }

    @Override
    public CompletableFuture<Boolean> deleteDocumentTypeAsync(final String id) {
        return api.deleteDocumentType(id)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        // The future never completes with false; failures only complete it
                        // exceptionally.
                        return Boolean.TRUE;
                    }
                    // propagate failure
                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public DocumentSearchResult getDocuments(final SearchParam param) {
        try {
            // Failures yield an empty search result instead of an exception.
            return getDocumentsAsync(param).get();
        }
        catch (InterruptedException | ExecutionException e) {
            logger.debug("Failed to get document from server", e);
            return DocumentSearchResult.empty();
        }
    }

    @Override
    public CompletableFuture<DocumentSearchResult> getDocumentsAsync(final SearchParam param) {
        // A null parameter is rejected with IllegalArgumentException before any request is sent.
        Preconditions.checkArgument(param != null, "null search param");

        final List<String> months = new LinkedList<>();
        // Months are sent as US short names, e.g. Month.MARCH becomes "Mar", whatever the JVM's
        // default locale is.
        for (final Month month : param.months()) {
            months.add(month.getDisplayName(TextStyle.SHORT, Locale.US));
        }

        return api.getDocuments(param.query(), param.internalIds(), param.externalIds(), param.documentTypeIds(),
                param.stateNames(), param.senderIds(), param.receiverIds(), param.years(), param.days(), months,
                param.usernames(), param.startDate(), param.endDate(), param.page(), param.pageSize())
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }
                    // propagate failure
                    throw exceptionParser.apply(response, ex);
                })
                .thenApply(paged -> {
                    // Runs only after a successful response; each summary document in the page is
                    // replaced by a proxy, and the facets are carried over unchanged.
                    PaginatedDocument documentPage = paged.documents();
                    final List<Document> documents = documentPage.items().stream()
                            .map(document -> {
                                // Each item gets its own cglib subclass instance of Document, and
                                // every method call on it goes to a PopulateDocument holding that
                                // item.
                                final Enhancer enhancer = new Enhancer();
                                enhancer.setSuperclass(Document.class);
                                enhancer.setCallback(new PopulateDocument(document));
                                return (Document) enhancer.create();
                            })
                            .collect(Collectors.toList());
                    documentPage = documentPage.toBuilder()
                            .items(documents) // replace docs with enhanced variant
                            .build();
                    return DocumentSearchResult.create(documentPage, paged.facets());
                });
    }

    @Override
    public Optional<Document> getDocument(final String internalId) {
        try {
            final Document document = getDocumentAsync(internalId).get();
            return Optional.ofNullable(document);
        }
        catch (InterruptedException | ExecutionException e) {
            logger.debug("Unable to fetch document {} from server", internalId, e);
            return Optional.empty();
        }
    }

    @Override
    public CompletableFuture<Document> getDocumentAsync(final String internalId) {
        return api.getDocument(internalId) // perform async
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }
                    throw exceptionParser.apply(response, ex); // propagate failure
                })
                // wrap states so users can write contents
                .thenApply(document -> {
                    // Each state of the fetched document is replaced by a proxy that streams its
                    // content on writeContent; the LinkedHashSet keeps the server's order of
                    // states.
                    final Set<Document.State> states = document.states()
                            .stream()
                            .map(state -> {
                                final Enhancer enhancer = new Enhancer();
                                enhancer.setSuperclass(Document.State.class);
                                enhancer.setCallback(new WriteContentInterceptor(document.internalId(), state));
                                return (Document.State) enhancer.create();
                            })
                            .collect(Collectors.toCollection(LinkedHashSet::new));
                    // Only the states are replaced in the rebuilt document.
                    return document.toBuilder().states(states).build();
                });
    }

    @Override
    public Document resubmitDocument(final Document document, final Document.State state) {
        try {
            return resubmitDocumentAsync(document, state).get();
        }
        catch (InterruptedException | ExecutionException ex) { // propagate failure
            // An interrupt normally carries no cause, so it falls through to wrapping; an
            // ApiServiceException cause from the parser is rethrown unchanged.
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
            }
            final Throwable cause = Throwables.getRootCause(ex);
            throw new ApiServiceException("Failed to resubmit document (" + cause.getMessage() + ")", ex);
        }
    }

    @Override
    public CompletableFuture<Document> resubmitDocumentAsync(final Document document, final Document.State state) {
        // Only the document's internal id and the state's id are sent.
        return api.resubmitDocument(document.internalId(), state.id())
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }
                    // propagate failure
                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public boolean hasGeoIp() {
        try {
            return api.hasGeoIp()
                    .handle((response, ex) -> {
                        if (response != null && response.isSuccessful()) {
                            final Map<String, Boolean> body = response.body();
                            // Reads the "initialized" flag from the returned map; any failure,
                            // including an error status, is logged and reported as false.
                            return body.get("initialized");
                        }
                        throw exceptionParser.apply(response, ex); // propagate failure
                    })
                    .get();
        }
        catch (InterruptedException | ExecutionException e) {
            logger.debug("Unable determine whether server supports geoip", e);
            return false;
        }
    }

    @Override
    public void initializeGeoIp() {
        try {
            // Blocks until the server responds; failures are turned into ApiServiceException the
            // same way as in resubmitDocument.
            initializeGeoIpAsync().get();
        }
        catch (InterruptedException | ExecutionException ex) {// propagate failure
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
            }
            final Throwable cause = Throwables.getRootCause(ex);
            throw new ApiServiceException("Failed to initialize geoip (" + cause.getMessage() + ")", ex);
        }
    }

    @Override
    public CompletableFuture<Void> initializeGeoIpAsync() {
        return api.initializeGeoIp()
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        // null is the only value a Void future can carry.
                        return null;
                    }
                    throw exceptionParser.apply(response, ex); // propagate failure
                });
    }

    /**
     * Interceptor behind the search-result proxies: the search summary answers most calls, but the
     * first call to logs, properties or states swaps in the full document fetched by internal id.
     */
    private class PopulateDocument implements MethodInterceptor {

        /**
         * Method names that trigger the one-time fetch of the full document.
         */
        private final Set<String> methodNames;
        /**
         * Set before the fetch, so a failed fetch is not retried and later calls go to the summary
         * document.
         */
        private final AtomicBoolean populated;
        private Document document;

        PopulateDocument(Document document) {
            this.document = document;
            methodNames = ImmutableSet.of("logs", "properties", "states");
            populated = new AtomicBoolean(false);
        }

        @Override
        public Object intercept(final Object o, final Method method,
                                final Object[] arguments, final MethodProxy proxy) throws Throwable {
            if (methodNames.contains(method.getName()) && !populated.get()) {
                populated.set(true);
                // getDocument blocks and returns empty on any failure, which becomes an
                // IllegalStateException thrown to the caller of the accessor.
                document = getDocument(this.document.internalId())
                        .orElseThrow(() -> new IllegalStateException("Document " +
                                this.document.internalId() + " suddenly became unavailable"));
                // MethodProxy.invoke runs the method on the target object instead of the proxy, so
                // the call does not re-enter intercept.
                return proxy.invoke(this.document, arguments);
            }
            else {
                return proxy.invoke(this.document, arguments); // proxy get
            }
        }
    }

    // writes content through immediately
    private class WriteContentInterceptor implements MethodInterceptor {

        private final String internalId; // document internal id

        /**
         * The real state; every call other than the intercepted writeContent goes to it.
         */
        private final Document.State delegate;

        private WriteContentInterceptor(String internalId, Document.State delegate) {
            this.internalId = internalId;
            this.delegate = delegate;
        }

        @Override
        public Object intercept(final Object o, final Method method,
                                final Object[] arguments, final MethodProxy proxy) throws Throwable {
            // Only writeContent with exactly one argument is intercepted; all other methods and
            // arities go to the delegate.
            if (!method.getName().equals("writeContent") || arguments.length != 1) {
                return proxy.invoke(this.delegate, arguments); // proxy delegate
            }
            else {
                if (!(arguments[0] instanceof OutputStream)) {
                    // A non-OutputStream argument raises AssertionError instead of reaching the
                    // delegate.
                    throw new AssertionError("Expecting an argument of type OutputStream");
                }
                try {
                    // Fetches this state's content by document and state id and blocks with get()
                    // until copying finishes, so writeContent returns only after the caller's
                    // stream holds the content.
                    api.getDocumentStateContent(internalId, delegate.id())
                            .handle((response, ex) -> {
                                if (response != null && response.isSuccessful()) {
                                    return response.body();
                                }
                                throw exceptionParser.apply(response, ex); // propagate failure
                            })
                            .thenAccept(body -> {
                                final OutputStream os = (OutputStream) arguments[0];
                                // A null body writes nothing.
                                if (body == null) return;
                                // Only the response stream is closed here; the caller's
                                // OutputStream stays open.
                                try (final InputStream is = body.byteStream()) {
                                    ByteStreams.copy(is, os);
                                }
                                catch (final IOException e) {
                                    // A lambda cannot throw the checked IOException, so it is
                                    // wrapped; get() then reports it as the cause of an
                                    // ExecutionException.
                                    throw new CompletionException("Failed to write content to output stream", e);
                                }
                            })
                            .get();
                }
                catch (final ExecutionException ex) { // unwrap exception
                    // Walks the cause chain to the first IOException and throws it, e.g.
                    // ExecutionException caused by IOException rethrows that IOException; if there
                    // is none, the ExecutionException itself is thrown. InterruptedException is
                    // not caught and leaves intercept as it is.
                    Throwable ioEx = ex;
                    while (ioEx != null && !(ioEx instanceof IOException)) {
                        ioEx = ioEx.getCause();
                    }
                    throw ioEx != null ? ioEx : ex;
                }
                return null; // this method returns void
            }
        }
    }
}
