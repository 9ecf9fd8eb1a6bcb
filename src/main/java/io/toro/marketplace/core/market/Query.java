/*
 * Immutable search criteria made through Builder, where the term and item type may stay null and
 * the visibility defaults to ALL. DefaultMarketApi sends the term, the type's key and the
 * visibility's publish type with each search.
 */
package io.toro.marketplace.core.market;

import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * A marketplace search: a term, an item type and a visibility, each optional.
 */
public final class Query {

    private final String term;
    private final MarketItem.Type itemType;
    private final Visibility visibility;

    /**
     * Copies the builder's values at build time, so changing the builder afterwards leaves this
     * query as it is.
     */
    private Query(Builder builder) {
        this.term = builder.term;
        this.itemType = builder.itemType;
        this.visibility = builder.visibility;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String term() {
        return term;
    }

    @Nullable
    public MarketItem.Type itemType() {
        return itemType;
    }

    public Visibility visibility() {
        return visibility;
    }

    /**
     * Which items a search covers; each but ALL is sent as the search's publish type.
     */
    public enum Visibility {
        /**
         * ALL has no publish type, so a search under it passes null.
         */
        ALL(null),
        PUBLIC("public"),
        PRIVATE("private");

        private final String publishType;

        Visibility(String publishType) {
            this.publishType = publishType;
        }

        @Nullable
        public String getPublishType() {
            return publishType;
        }
    }

    public static final class Builder {

        private String term;
        private MarketItem.Type itemType;
        private Visibility visibility = Visibility.ALL;

        private Builder() {
        }

        public Builder term(String term) {
            this.term = term;
            return this;
        }

        public Builder itemType(MarketItem.Type itemType) {
            this.itemType = itemType;
            return this;
        }

        /**
         * Rejects null with NullPointerException, so visibility() is never null, unlike term and
         * itemType, which accept null.
         */
        public Builder visibility(Visibility visibility) {
            this.visibility = Preconditions.checkNotNull(visibility, "null visibility");
            return this;
        }

        /**
         * Can be called more than once; each query takes the builder's values at that moment.
         */
        public Query build() {
            return new Query(this);
        }
    }
}
