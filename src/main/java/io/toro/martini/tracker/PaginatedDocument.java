/*
 * Holds one page of document search results as Jackson reads it, and lets a copy swap its items
 * through Builder while page, size and total stay fixed.
 */
package io.toro.martini.tracker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import io.toro.common.data.Pageable;

import java.util.Collections;
import java.util.List;

/**
 * One page of a document search: the documents, which hold no states, logs or properties, and
 * the count of all that match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PaginatedDocument {

    private final List<Document> items;
    private final int page;
    private final int size;
    private final long totalResults;

    @JsonCreator
    public PaginatedDocument(@JsonProperty("items") List<Document> items, @JsonProperty("page") int page,
                             @JsonProperty("size") int size, @JsonProperty("totalResults") long totalResults) {
        // Null or missing items become an empty list, and the builder refuses null, so items()
        // never returns null.
        this.items = items == null ? Collections.emptyList() : items;
        this.page = page;
        this.size = size;
        this.totalResults = totalResults;
    }

    public List<Document> items() {
        return items;
    }

    /**
     * Rebuilds the page request from the stored page and size, so page 0 with size 25 gives
     * Pageable.create(0, 25).
     */
    public Pageable toPageable() {
        return Pageable.create(page, size);
    }

    public long totalResults() {
        return totalResults;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {

        private List<Document> items;
        private final int page;
        private final int size;
        private final long totalResults;

        /**
         * Starts from the source's items; page, size and totalResults are final here, so only the
         * items can change.
         */
        private Builder(PaginatedDocument source) {
            this.items = source.items;
            this.page = source.page;
            this.size = source.size;
            this.totalResults = source.totalResults;
        }

        public Builder items(List<Document> items) {
            // Throws NullPointerException for null instead of letting the constructor turn it into
            // an empty list.
            this.items = Preconditions.checkNotNull(items, "null items");
            return this;
        }

        public PaginatedDocument build() {
            return new PaginatedDocument(items, page, size, totalResults);
        }
    }
}
