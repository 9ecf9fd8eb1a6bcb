/*
 * Declares the tracker operations, each in a blocking form and in a form returning a
 * CompletableFuture.
 */
package io.toro.martini.tracker;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * The platform's tracker: document types, the documents it tracked, and GeoIP.
 */
public interface TrackerApi {

    Page<Document.Type> getDocumentTypes(DocumentTypeSearchParam param, Pageable pageable);

    CompletableFuture<Page<Document.Type>> getDocumentTypesAsync(DocumentTypeSearchParam param, Pageable pageable);

    Optional<Document.Type> getDocumentType(String id);

    CompletableFuture<Document.Type> getDocumentTypeAsync(String id);

    /**
     * Use the returned type: a type saved without an id comes back with the id it was given.
     */
    Document.Type saveDocumentType(Document.Type type);

    CompletableFuture<Document.Type> saveDocumentTypeAsync(Document.Type type);

    boolean deleteDocumentType(String id);

    CompletableFuture<Boolean> deleteDocumentTypeAsync(String id);

    /**
     * The documents in the result carry no states, logs or properties; getDocument loads those for
     * one document.
     */
    DocumentSearchResult getDocuments(SearchParam param);

    CompletableFuture<DocumentSearchResult> getDocumentsAsync(SearchParam param);

    Optional<Document> getDocument(String internalId);

    CompletableFuture<Document> getDocumentAsync(String internalId);

    /**
     * The document and one of its states together select what is resubmitted; the returned
     * Document stands in place of the one passed in.
     */
    Document resubmitDocument(Document document, Document.State state);

    CompletableFuture<Document> resubmitDocumentAsync(Document document, Document.State state);

    boolean hasGeoIp();

    void initializeGeoIp();

    CompletableFuture<Void> initializeGeoIpAsync();
}
