package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * The body of the tag search: one page of tags and the count of all that match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PaginatedTags {

    private final List<String> items;
    private final long totalResults;

    @JsonCreator
    public PaginatedTags(@JsonProperty("items") List<String> items,
            @JsonProperty("totalResults") long totalResults) {
        this.items = items == null ? Collections.emptyList() : items;
        this.totalResults = totalResults;
    }

    public List<String> items() {
        return items;
    }

    public long totalResults() {
        return totalResults;
    }
}
