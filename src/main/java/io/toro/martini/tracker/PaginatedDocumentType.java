/*
 * Holds one page of document types as Jackson reads it from the type list response, with the count
 * of all matching types.
 */
package io.toro.martini.tracker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.common.data.Pageable;

import java.util.Collections;
import java.util.List;

/**
 * The body of the document type list: one page of types and the count of all that match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PaginatedDocumentType {

    private final List<Document.Type> items;
    private final int page;
    private final int size;
    private final long totalResults;

    @JsonCreator
    public PaginatedDocumentType(@JsonProperty("items") List<Document.Type> items, @JsonProperty("page") int page,
                                 @JsonProperty("size") int size, @JsonProperty("totalResults") long totalResults) {
        // Null or missing items become an empty list, so items() never returns null.
        this.items = items == null ? Collections.emptyList() : items;
        this.page = page;
        this.size = size;
        this.totalResults = totalResults;
    }

    public List<Document.Type> items() {
        return items;
    }

    /**
     * Rebuilds the page request from the stored page and size; totalResults counts every matching
     * type, not only this page.
     */
    public Pageable toPageable() {
        return Pageable.create(page, size);
    }

    public long totalResults() {
        return totalResults;
    }
}
