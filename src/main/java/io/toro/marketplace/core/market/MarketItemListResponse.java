/*
 * Carries the items of the v1 list endpoint's JSON, skipping unknown fields.
 */
package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * The body of the v1 list endpoint: every item of one status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class MarketItemListResponse {

    private final List<MarketItem> items;

    /**
     * A missing or null items field becomes an empty list, so items() never returns null.
     */
    @JsonCreator
    public MarketItemListResponse(@JsonProperty("items") List<MarketItem> items) {
        this.items = items == null ? Collections.emptyList() : items;
    }

    public List<MarketItem> items() {
        return items;
    }
}
