/*
 * Holds one immutable marketplace entry as an AutoValue class that Jackson builds from JSON
 * through its Builder. builder() presets defaults for most fields, so payloads that omit them
 * still build. id, version, name and description have no default and must be present, or the
 * generated autoBuild() fails. JSON names that differ from the Java names are mapped per property,
 * and the type string is resolved through Type.fromName. build() copies dependencies, tags and
 * availableVersions into immutable sets before autoBuild() runs, and toBuilder() derives a changed
 * copy of an existing item.
 */
package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.base.Enums;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.net.URI;
import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = MarketItem.Builder.class)
public abstract class MarketItem implements Serializable {

    private static final long serialVersionUID = -3089776161616356310L;

    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("type")
    public abstract Type type();

    @JsonProperty("version")
    public abstract String version();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("description")
    public abstract String description();

    @Nullable
    @JsonProperty("iconUrl")
    public abstract URI iconUrl();

    @JsonProperty("filename")
    public abstract String filename();

    @Nullable
    @JsonProperty("author")
    public abstract String author();

    @Nullable
    @JsonProperty("authorAvatar")
    public abstract URI authorAvatar();

    /**
     * The JSON key publishedDate maps to the Java name publishDate; the boxed Long lets a missing
     * date stay null instead of becoming 0.
     */
    @Nullable
    @JsonProperty("publishedDate")
    public abstract Long publishDate();

    @Nullable
    @JsonProperty("products")
    public abstract Set<String> compatibleProducts();

    /**
     * builder() defaults these primitives to false and 0, so JSON without them still builds.
     */
    @JsonProperty("downloaded")
    public abstract boolean downloaded();

    @JsonProperty("downloadCount")
    public abstract int downloadCount();

    /**
     * Declared as a Collection, but build() stores an ImmutableSet: duplicates are dropped and the
     * order of first appearance is kept.
     */
    @JsonProperty("dependencies")
    public abstract Collection<MarketItem> dependencies();

    @JsonProperty("tags")
    public abstract Collection<String> tags();

    @JsonProperty("availableVersions")
    public abstract Collection<String> availableVersions();

    @Nullable
    @JsonProperty("referencedApiVersion")
    public abstract String referencedApiVersion();

    @Nullable
    @JsonProperty("categoryType")
    public abstract String categoryType();

    /**
     * The JSON key resourceDocuUrl maps to the Java name documentUrl.
     */
    @Nullable
    @JsonProperty("resourceDocuUrl")
    public abstract URI documentUrl();

    @Nullable
    @JsonProperty("javaDocUrl")
    public abstract URI javaDocUrl();

    @Nullable
    @JsonProperty("marketplaceUrl")
    public abstract URI marketplaceUrl();

    @Nullable
    @JsonProperty("extensionDetailsUrl")
    public abstract URI extensionDetailsUrl();

    @Nullable
    @JsonProperty("toroBuildAppUrl")
    public abstract URI toroBuildAppUrl();

    /**
     * The generated builder starts from this item's values, so only fields set afterwards differ
     * in the copy; build() then re-copies the collections.
     */
    public MarketItem.Builder toBuilder() {
        return new AutoValue_MarketItem.Builder(this);
    }

    /**
     * Without these defaults, autoBuild() would fail for non-nullable properties left unset, such
     * as filename, type, downloaded or the collections. The URL fields are set to null, which
     * matches their unset state.
     */
    public static MarketItem.Builder builder() {
        return new AutoValue_MarketItem.Builder()
                .compatibleProducts(ImmutableSet.of())
                .iconUrl(null)
                .filename("")
                .type(Type.UNRECOGNIZED)
                .downloaded(false)
                .downloadCount(0)
                .dependencies(ImmutableList.of())
                .tags(ImmutableList.of())
                .availableVersions(ImmutableList.of())
                .categoryType("")
                .javaDocUrl(null)
                .documentUrl(null)
                .marketplaceUrl(null)
                .extensionDetailsUrl(null)
                .toroBuildAppUrl(null);
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {

        /**
         * Jackson calls this factory for every object it reads, so each parsed item starts from
         * the builder() defaults and JSON values override them. ignoreUnknown lets extra payload
         * fields pass without error.
         */
        @JsonCreator
        private static Builder create() {
            return builder();
        }

        @JsonProperty("id")
        public abstract Builder id(String id);

        public abstract Builder type(Type type);

        /**
         * Jackson binds the type here, so unknown or null keys become UNRECOGNIZED instead of
         * failing.
         */
        @JsonProperty("type")
        public Builder type(String type) {
            return type(Type.fromName(type));
        }

        @JsonProperty("version")
        public abstract Builder version(String version);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("iconUrl")
        public abstract Builder iconUrl(URI icon);

        @JsonProperty("filename")
        public abstract Builder filename(String filename);

        @JsonProperty("author")
        public abstract Builder author(String author);

        @JsonProperty("authorAvatar")
        public abstract Builder authorAvatar(URI avatar);

        @JsonProperty("publishedDate")
        public abstract Builder publishDate(Long publishDate);

        @JsonProperty("products")
        public abstract Builder compatibleProducts(Set<String> compatibleProducts);

        @JsonProperty("downloaded")
        public abstract Builder downloaded(boolean downloaded);

        @JsonProperty("downloadCount")
        public abstract Builder downloadCount(int downloadCount);

        @JsonProperty("dependencies")
        public abstract Builder dependencies(Collection<MarketItem> dependencies);

        /**
         * These builder getters let build() read the collections that were set or defaulted before
         * it wraps them.
         */
        abstract Collection<MarketItem> dependencies();

        @JsonProperty("tags")
        public abstract Builder tags(Collection<String> tags);

        abstract Collection<String> tags();

        @JsonProperty("availableVersions")
        public abstract  Builder availableVersions(Collection<String> availableVersions);

        abstract Collection<String> availableVersions();

        @JsonProperty("referencedApiVersion")
        public abstract Builder referencedApiVersion(String referencedApiVersion);

        @JsonProperty("categoryType")
        public abstract Builder categoryType(String categoryType);

        @JsonProperty("resourceDocuUrl")
        public abstract Builder documentUrl(URI resourceDocumentation);

        @JsonProperty("javaDocUrl")
        public abstract  Builder javaDocUrl(URI javaDocumentation);

        @JsonProperty("marketplaceUrl")
        public abstract Builder marketplaceUrl(URI marketplaceUrl);

        @JsonProperty("extensionDetailsUrl")
        public abstract Builder extensionDetailsUrl(URI extensionDetailsUrl);

        @JsonProperty("toroBuildAppUrl")
        public abstract Builder toroBuildAppUrl(URI toroBuildAppUrl);

        abstract MarketItem autoBuild();

        /**
         * ImmutableSet.copyOf rejects null elements, so a JSON list that contains a null fails
         * here with NullPointerException. For example, tags ["a","b","a"] become the set [a, b].
         */
        public MarketItem build() {
            return dependencies(ImmutableSet.copyOf(dependencies()))
                    .tags(ImmutableSet.copyOf(tags()))
                    .availableVersions(ImmutableSet.copyOf(availableVersions()))
                    .autoBuild();
        }
    }

    public enum Status {
        ALL,
        INSTALLED,
        OUTSTANDING;

        /**
         * Upper-cases the value and looks it up with Guava's getIfPresent, falling back to ALL.
         * For example, "installed" gives INSTALLED and "pending" gives ALL, while a null val
         * throws on toUpperCase().
         */
        public static Status fromValue(String val) {
            return Enums.getIfPresent(Status.class, val.toUpperCase()).or(ALL);
        }
    }

    public enum Type {
        ACCELERATOR("accelerator", "Accelerator"),
        API_SCHEMA("schema", "API Schema"),
        MARTINI_PACKAGE("martini-package", "Martini Package"),
        PAGE("page", "Page"),
        SCRIPT("script", "Script"),
        TEMPLATE("template", "Template"),
        WIDGET("widget", "Widgets"),
        TORO_BUILD_APP("toro-build-app", "TORO Build App"),
        UNRECOGNIZED("unrecognized", "Unrecognized");

        private final String key;
        private final String friendlyName;

        Type(String key, String friendlyName) {
            this.key = key;
            this.friendlyName = friendlyName;
        }

        /**
         * Matches key exactly and case-sensitively, not the constant name: "schema" gives
         * API_SCHEMA, but "API_SCHEMA" or "Schema" give UNRECOGNIZED. null also gives
         * UNRECOGNIZED, because key.equals(null) is false.
         */
        public static Type fromName(String name) {
            for (Type type : Type.values()) {
                if (type.key.equals(name)) {
                    return type;
                }
            }
            return UNRECOGNIZED;
        }

        public String getFriendlyName() {
            return friendlyName;
        }

        /**
         * Writes a Type as its key, e.g. MARTINI_PACKAGE becomes "martini-package", which fromName
         * reads back.
         */
        @JsonValue
        public String getKey() {
            return key;
        }

    }
}
