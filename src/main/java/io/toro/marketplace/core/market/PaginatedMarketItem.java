package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * The body of the v2 search endpoints: one page of items and the count of all that match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PaginatedMarketItem {

    private final List<MarketItem> items;
    private final long totalResults;

    @JsonCreator
    public PaginatedMarketItem(@JsonProperty("items") List<MarketItem> items,
            @JsonProperty("totalResults") long totalResults) {
        this.items = items == null ? Collections.emptyList() : items;
        this.totalResults = totalResults;
    }

    public List<MarketItem> items() {
        return items;
    }

    public long totalResults() {
        return totalResults;
    }
}
