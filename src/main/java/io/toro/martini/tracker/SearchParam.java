/*
 * Carries the filters and paging of a document search, fixed once built. Builder starts with no
 * query, no dates, empty lists, page 0 and page size 25, and build() copies its fields into a new
 * SearchParam. The lists are immutable, so a builder and every SearchParam it built can share
 * them. Each filter has a query parameter of the same meaning in HttpTrackerApi.getDocuments.
 */
package io.toro.martini.tracker;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.time.LocalDate;
import java.time.Month;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A document search. Every filter is optional; a list matches documents having any of its values.
 */
public final class SearchParam {

    /**
     * Null means no text filter.
     */
    private final String query;
    /**
     * Never null when built through Builder: each list starts empty, and each setter stores an
     * ImmutableList copy.
     */
    private final List<String> internalIds;
    private final List<String> externalIds;
    private final List<String> documentTypeIds;
    private final List<String> stateNames;
    private final List<String> senderIds;
    private final List<String> receiverIds;
    private final List<Integer> years;
    private final List<Integer> days;
    private final List<Month> months;
    private final List<String> usernames;
    /**
     * Both dates may be null, and nothing checks that startDate falls on or before endDate.
     */
    private final LocalDate startDate;
    private final LocalDate endDate;
    /**
     * Page index and page size, checked in the builder: page is at least 0 and pageSize at least
     * 1.
     */
    private final int page;
    private final int pageSize;

    /**
     * Copies references only; later builder calls assign new lists and so never reach a
     * SearchParam already built.
     */
    private SearchParam(Builder builder) {
        this.query = builder.query;
        this.internalIds = builder.internalIds;
        this.externalIds = builder.externalIds;
        this.documentTypeIds = builder.documentTypeIds;
        this.stateNames = builder.stateNames;
        this.senderIds = builder.senderIds;
        this.receiverIds = builder.receiverIds;
        this.years = builder.years;
        this.days = builder.days;
        this.months = builder.months;
        this.usernames = builder.usernames;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.page = builder.page;
        this.pageSize = builder.pageSize;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Text to find anywhere in a document's ids, parties, user or properties.
     */
    @Nullable
    public String query() {
        return query;
    }

    public List<String> internalIds() {
        return internalIds;
    }

    public List<String> externalIds() {
        return externalIds;
    }

    public List<String> documentTypeIds() {
        return documentTypeIds;
    }

    public List<String> stateNames() {
        return stateNames;
    }

    public List<String> senderIds() {
        return senderIds;
    }

    public List<String> receiverIds() {
        return receiverIds;
    }

    public List<Integer> years() {
        return years;
    }

    public List<Integer> days() {
        return days;
    }

    public List<Month> months() {
        return months;
    }

    public List<String> usernames() {
        return usernames;
    }

    /**
     * The first day of the documents' dates, inclusive.
     */
    @Nullable
    public LocalDate startDate() {
        return startDate;
    }

    /**
     * The last day of the documents' dates, inclusive.
     */
    @Nullable
    public LocalDate endDate() {
        return endDate;
    }

    public int page() {
        return page;
    }

    public int pageSize() {
        return pageSize;
    }

    public static final class Builder {

        private String query;
        private List<String> internalIds = ImmutableList.of();
        private List<String> externalIds = ImmutableList.of();
        private List<String> documentTypeIds = ImmutableList.of();
        private List<String> stateNames = ImmutableList.of();
        private List<String> senderIds = ImmutableList.of();
        private List<String> receiverIds = ImmutableList.of();
        private List<Integer> years = ImmutableList.of();
        private List<Integer> days = ImmutableList.of();
        private List<Month> months = ImmutableList.of();
        private List<String> usernames = ImmutableList.of();
        private LocalDate startDate;
        private LocalDate endDate;
        /**
         * Defaults when the caller sets no paging: the first page, 25 documents per page.
         */
        private int page = 0;
        private int pageSize = 25;

        private Builder() {
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        /**
         * Replaces rather than appends: internalIds("a").internalIds("b") leaves only "b", and a
         * call with no arguments clears the filter. ImmutableList.copyOf throws
         * NullPointerException for a null array or a null element; each list setter below works
         * the same way.
         */
        public Builder internalIds(String... internalIds) {
            this.internalIds = ImmutableList.copyOf(internalIds);
            return this;
        }

        public Builder externalIds(String... externalIds) {
            this.externalIds = ImmutableList.copyOf(externalIds);
            return this;
        }

        public Builder documentTypeIds(String... documentTypeIds) {
            this.documentTypeIds = ImmutableList.copyOf(documentTypeIds);
            return this;
        }

        public Builder stateNames(String... stateNames) {
            this.stateNames = ImmutableList.copyOf(stateNames);
            return this;
        }

        public Builder senderIds(String... senderIds) {
            this.senderIds = ImmutableList.copyOf(senderIds);
            return this;
        }

        public Builder receiverIds(String... receiverIds) {
            this.receiverIds = ImmutableList.copyOf(receiverIds);
            return this;
        }

        public Builder years(Integer... years) {
            this.years = ImmutableList.copyOf(years);
            return this;
        }

        public Builder days(Integer... days) {
            this.days = ImmutableList.copyOf(days);
            return this;
        }

        public Builder months(Month... months) {
            this.months = ImmutableList.copyOf(months);
            return this;
        }

        public Builder usernames(String... usernames) {
            this.usernames = ImmutableList.copyOf(usernames);
            return this;
        }

        public Builder startDate(LocalDate startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(LocalDate endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder page(int page) {
            // page(-1) throws IllegalArgumentException with the message "'page' must not be
            // negative. Got -1".
            Preconditions.checkArgument(page >= 0, "'page' must not be negative. Got %s", page);
            this.page = page;
            return this;
        }

        public Builder pageSize(int pageSize) {
            // pageSize(0) throws IllegalArgumentException; no upper bound is checked.
            Preconditions.checkArgument(pageSize > 0, "'pageSize' must be at least 1. Got %s", pageSize);
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Each call makes a new SearchParam from the builder's current values, so one builder can
         * produce several searches.
         */
        public SearchParam build() {
            return new SearchParam(this);
        }
    }
}
