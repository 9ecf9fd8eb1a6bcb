/*
 * Holds a search response: a required page of documents plus facet counts, made by Jackson through
 * create or as an empty result by empty().
 */
package io.toro.martini.tracker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Map;

/**
 * The body of the document search: a page of documents, and the facets of all that match, the
 * count of each value by field, such as {"sender": {"acme": 3}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class DocumentSearchResult {

    private final PaginatedDocument documents;
    private final Map<String, Map<String, Long>> facets;

    private DocumentSearchResult(PaginatedDocument documents, Map<String, Map<String, Long>> facets) {
        // A missing or null "documents" field makes checkNotNull throw NullPointerException, so
        // deserializing such a body fails.
        this.documents = Preconditions.checkNotNull(documents, "null documents");
        // Null facets become an empty map, so callers can look up a field without checking for
        // null.
        this.facets = facets == null ? Collections.emptyMap() : facets;
    }

    @JsonCreator
    public static DocumentSearchResult create(@JsonProperty("documents") PaginatedDocument documents,
                                              @JsonProperty("facets") Map<String, Map<String, Long>> facets) {
        return new DocumentSearchResult(documents, facets);
    }

    public static DocumentSearchResult empty() {
        // An empty page: no items, page 0, size 1 and a total of 0.
        return new DocumentSearchResult(new PaginatedDocument(Collections.emptyList(), 0, 1, 0),
                Collections.emptyMap());
    }

    public PaginatedDocument documents() {
        return documents;
    }

    public Map<String, Map<String, Long>> facets() {
        return facets;
    }
}
