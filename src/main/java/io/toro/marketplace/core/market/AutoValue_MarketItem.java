/*
 * Holds one marketplace item as a set of final fields that the private constructor fills once. The
 * accessors expose those fields under Jackson JSON property names, and equals and hashCode cover
 * the same fields, with null-aware handling for the optional ones. Instances come only from the
 * nested Builder: chained setters collect values, and autoBuild rejects any missing required
 * property before calling the constructor. Builder(MarketItem) preloads every value from an
 * existing item, so a caller can change a few properties and build a modified copy.
 */
package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The constructor keeps the collection and set references it is given without copying them, so
 * later changes to a caller's collection are visible through the accessors and affect equals and
 * hashCode.
 */
final class AutoValue_MarketItem extends MarketItem {

  private final String id;
  private final Type type;
  private final String version;
  private final String name;
  private final String description;
  private final URI iconUrl;
  private final String filename;
  private final String author;
  private final URI authorAvatar;
  /**
   * Boxed Long so an unknown publish date can be stored as null, unlike the primitive downloaded
   * and downloadCount fields, which always hold a value.
   */
  private final Long publishDate;
  private final Set<String> compatibleProducts;
  private final boolean downloaded;
  private final int downloadCount;
  private final Collection<MarketItem> dependencies;
  private final Collection<String> tags;
  private final Collection<String> availableVersions;
  private final String referencedApiVersion;
  private final String categoryType;
  private final URI documentUrl;
  private final URI javaDocUrl;
  private final URI marketplaceUrl;
  private final URI extensionDetailsUrl;
  private final URI toroBuildAppUrl;

  /**
   * Java serialization uses this value to match stream and class versions, so changing it makes
   * instances serialized with the old value fail to deserialize.
   */
  private static final long serialVersionUID = -3089776161616356310L;

  /**
   * No null checks happen here: the rule that required properties are non-null is enforced only by
   * Builder.autoBuild, the only caller shown.
   */
  private AutoValue_MarketItem(
      String id,
      Type type,
      String version,
      String name,
      String description,
      @Nullable URI iconUrl,
      String filename,
      @Nullable String author,
      @Nullable URI authorAvatar,
      @Nullable Long publishDate,
      @Nullable Set<String> compatibleProducts,
      boolean downloaded,
      int downloadCount,
      Collection<MarketItem> dependencies,
      Collection<String> tags,
      Collection<String> availableVersions,
      @Nullable String referencedApiVersion,
      @Nullable String categoryType,
      @Nullable URI documentUrl,
      @Nullable URI javaDocUrl,
      @Nullable URI marketplaceUrl,
      @Nullable URI extensionDetailsUrl,
      @Nullable URI toroBuildAppUrl) {
    this.id = id;
    this.type = type;
    this.version = version;
    this.name = name;
    this.description = description;
    this.iconUrl = iconUrl;
    this.filename = filename;
    this.author = author;
    this.authorAvatar = authorAvatar;
    this.publishDate = publishDate;
    this.compatibleProducts = compatibleProducts;
    this.downloaded = downloaded;
    this.downloadCount = downloadCount;
    this.dependencies = dependencies;
    this.tags = tags;
    this.availableVersions = availableVersions;
    this.referencedApiVersion = referencedApiVersion;
    this.categoryType = categoryType;
    this.documentUrl = documentUrl;
    this.javaDocUrl = javaDocUrl;
    this.marketplaceUrl = marketplaceUrl;
    this.extensionDetailsUrl = extensionDetailsUrl;
    this.toroBuildAppUrl = toroBuildAppUrl;
  }

  /**
   * Each JsonProperty name sets the JSON key for its accessor; most keys match the accessor name,
   * but a few do not, so check the annotation rather than the method name when mapping JSON.
   */
  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("type")
  @Override
  public Type type() {
    return type;
  }

  @JsonProperty("version")
  @Override
  public String version() {
    return version;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("iconUrl")
  @Nullable
  @Override
  public URI iconUrl() {
    return iconUrl;
  }

  @JsonProperty("filename")
  @Override
  public String filename() {
    return filename;
  }

  @JsonProperty("author")
  @Nullable
  @Override
  public String author() {
    return author;
  }

  @JsonProperty("authorAvatar")
  @Nullable
  @Override
  public URI authorAvatar() {
    return authorAvatar;
  }

  /**
   * The JSON key is "publishedDate" while the accessor and toString use publishDate, so JSON
   * readers must use this key.
   */
  @JsonProperty("publishedDate")
  @Nullable
  @Override
  public Long publishDate() {
    return publishDate;
  }

  /**
   * Serialized as "products", not as the accessor name.
   */
  @JsonProperty("products")
  @Nullable
  @Override
  public Set<String> compatibleProducts() {
    return compatibleProducts;
  }

  @JsonProperty("downloaded")
  @Override
  public boolean downloaded() {
    return downloaded;
  }

  @JsonProperty("downloadCount")
  @Override
  public int downloadCount() {
    return downloadCount;
  }

  @JsonProperty("dependencies")
  @Override
  public Collection<MarketItem> dependencies() {
    return dependencies;
  }

  @JsonProperty("tags")
  @Override
  public Collection<String> tags() {
    return tags;
  }

  @JsonProperty("availableVersions")
  @Override
  public Collection<String> availableVersions() {
    return availableVersions;
  }

  @JsonProperty("referencedApiVersion")
  @Nullable
  @Override
  public String referencedApiVersion() {
    return referencedApiVersion;
  }

  @JsonProperty("categoryType")
  @Nullable
  @Override
  public String categoryType() {
    return categoryType;
  }

  /**
   * Serialized as "resourceDocuUrl", which differs from the documentUrl accessor.
   */
  @JsonProperty("resourceDocuUrl")
  @Nullable
  @Override
  public URI documentUrl() {
    return documentUrl;
  }

  @JsonProperty("javaDocUrl")
  @Nullable
  @Override
  public URI javaDocUrl() {
    return javaDocUrl;
  }

  @JsonProperty("marketplaceUrl")
  @Nullable
  @Override
  public URI marketplaceUrl() {
    return marketplaceUrl;
  }

  @JsonProperty("extensionDetailsUrl")
  @Nullable
  @Override
  public URI extensionDetailsUrl() {
    return extensionDetailsUrl;
  }

  @JsonProperty("toroBuildAppUrl")
  @Nullable
  @Override
  public URI toroBuildAppUrl() {
    return toroBuildAppUrl;
  }

  @Override
  public String toString() {
    // Labels use Java field names, not the JSON keys, so publishDate appears here where the JSON
    // has publishedDate. Because dependencies holds MarketItems, the collection's toString calls
    // each dependency's toString, nesting their full text.
    return "MarketItem{"
        + "id=" + id + ", "
        + "type=" + type + ", "
        + "version=" + version + ", "
        + "name=" + name + ", "
        + "description=" + description + ", "
        + "iconUrl=" + iconUrl + ", "
        + "filename=" + filename + ", "
        + "author=" + author + ", "
        + "authorAvatar=" + authorAvatar + ", "
        + "publishDate=" + publishDate + ", "
        + "compatibleProducts=" + compatibleProducts + ", "
        + "downloaded=" + downloaded + ", "
        + "downloadCount=" + downloadCount + ", "
        + "dependencies=" + dependencies + ", "
        + "tags=" + tags + ", "
        + "availableVersions=" + availableVersions + ", "
        + "referencedApiVersion=" + referencedApiVersion + ", "
        + "categoryType=" + categoryType + ", "
        + "documentUrl=" + documentUrl + ", "
        + "javaDocUrl=" + javaDocUrl + ", "
        + "marketplaceUrl=" + marketplaceUrl + ", "
        + "extensionDetailsUrl=" + extensionDetailsUrl + ", "
        + "toroBuildAppUrl=" + toroBuildAppUrl + "}";
  }

  @Override
  public boolean equals(Object o) {
    // Identity shortcut that skips comparing every field when both references are the same object.
    if (o == this) {
      return true;
    }
    // Accepts any MarketItem, read through its accessors, so another MarketItem implementation
    // with the same values compares equal; anything else returns false.
    if (o instanceof MarketItem) {
      MarketItem that = (MarketItem) o;
      // Required fields are compared with equals directly because autoBuild never lets them be
      // null. Nullable fields use the ternary form: two nulls match, null against a value does
      // not, and otherwise equals decides. Collections follow their own equals contracts, so a
      // List and a Set holding the same tags are not equal.
      return this.id.equals(that.id())
          && this.type.equals(that.type())
          && this.version.equals(that.version())
          && this.name.equals(that.name())
          && this.description.equals(that.description())
          && (this.iconUrl == null
          ? that.iconUrl() == null
          : this.iconUrl.equals(that.iconUrl()))
          && this.filename.equals(that.filename())
          && (this.author == null
          ? that.author() == null
          : this.author.equals(that.author()))
          && (this.authorAvatar == null
          ? that.authorAvatar() == null
          : this.authorAvatar.equals(that.authorAvatar()))
          && (this.publishDate == null
          ? that.publishDate() == null
          : this.publishDate.equals(that.publishDate()))
          && (this.compatibleProducts == null
          ? that.compatibleProducts() == null
          : this.compatibleProducts.equals(that.compatibleProducts()))
          && this.downloaded == that.downloaded()
          && this.downloadCount == that.downloadCount()
          && this.dependencies.equals(that.dependencies())
          && this.tags.equals(that.tags())
          && this.availableVersions.equals(that.availableVersions())
          && (this.referencedApiVersion == null
          ? that.referencedApiVersion() == null
          : this.referencedApiVersion.equals(that.referencedApiVersion()))
          && (this.categoryType == null
          ? that.categoryType() == null
          : this.categoryType.equals(that.categoryType()))
          && (this.documentUrl == null
          ? that.documentUrl() == null
          : this.documentUrl.equals(that.documentUrl()))
          && (this.javaDocUrl == null
          ? that.javaDocUrl() == null
          : this.javaDocUrl.equals(that.javaDocUrl()))
          && (this.marketplaceUrl == null
          ? that.marketplaceUrl() == null
          : this.marketplaceUrl.equals(that.marketplaceUrl()))
          && (this.extensionDetailsUrl == null
          ? that.extensionDetailsUrl() == null
          : this.extensionDetailsUrl.equals(that.extensionDetailsUrl()))
          && (this.toroBuildAppUrl == null
          ? that.toroBuildAppUrl() == null
          : this.toroBuildAppUrl.equals(that.toroBuildAppUrl()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in the same order as equals it multiplies by 1000003 and
    // XORs in that field's hash, letting int overflow wrap. Null contributes 0. For example, after
    // the first field h is 1000003 ^ id.hashCode(), so an id hashing to 3 gives 1000000. Any field
    // added to equals must be added here too, or equal items could hash differently.
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= type.hashCode();
    h *= 1000003;
    h ^= version.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= description.hashCode();
    h *= 1000003;
    h ^= (iconUrl == null) ? 0 : iconUrl.hashCode();
    h *= 1000003;
    h ^= filename.hashCode();
    h *= 1000003;
    h ^= (author == null) ? 0 : author.hashCode();
    h *= 1000003;
    h ^= (authorAvatar == null) ? 0 : authorAvatar.hashCode();
    h *= 1000003;
    h ^= (publishDate == null) ? 0 : publishDate.hashCode();
    h *= 1000003;
    h ^= (compatibleProducts == null) ? 0 : compatibleProducts.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h ^= downloaded ? 1231 : 1237;
    h *= 1000003;
    // The int count is mixed in directly as its own hash.
    h ^= downloadCount;
    h *= 1000003;
    h ^= dependencies.hashCode();
    h *= 1000003;
    h ^= tags.hashCode();
    h *= 1000003;
    h ^= availableVersions.hashCode();
    h *= 1000003;
    h ^= (referencedApiVersion == null) ? 0 : referencedApiVersion.hashCode();
    h *= 1000003;
    h ^= (categoryType == null) ? 0 : categoryType.hashCode();
    h *= 1000003;
    h ^= (documentUrl == null) ? 0 : documentUrl.hashCode();
    h *= 1000003;
    h ^= (javaDocUrl == null) ? 0 : javaDocUrl.hashCode();
    h *= 1000003;
    h ^= (marketplaceUrl == null) ? 0 : marketplaceUrl.hashCode();
    h *= 1000003;
    h ^= (extensionDetailsUrl == null) ? 0 : extensionDetailsUrl.hashCode();
    h *= 1000003;
    h ^= (toroBuildAppUrl == null) ? 0 : toroBuildAppUrl.hashCode();
    return h;
  }

  /**
   * Mutable holder with no synchronization. downloaded and downloadCount are boxed here so that
   * "never set" (null) can be told apart from false or 0, which autoBuild relies on.
   */
  static final class Builder extends MarketItem.Builder {
    private String id;
    private Type type;
    private String version;
    private String name;
    private String description;
    private URI iconUrl;
    private String filename;
    private String author;
    private URI authorAvatar;
    private Long publishDate;
    private Set<String> compatibleProducts;
    private Boolean downloaded;
    private Integer downloadCount;
    private Collection<MarketItem> dependencies;
    private Collection<String> tags;
    private Collection<String> availableVersions;
    private String referencedApiVersion;
    private String categoryType;
    private URI documentUrl;
    private URI javaDocUrl;
    private URI marketplaceUrl;
    private URI extensionDetailsUrl;
    private URI toroBuildAppUrl;
    /**
     * Starts with every property null, so autoBuild fails until each required property has been
     * set.
     */
    Builder() {
    }
    /**
     * Copies each value from the source through its accessors; collections are shared by reference
     * rather than copied, and the primitives are autoboxed so the copy passes autoBuild's checks.
     */
    Builder(MarketItem source) {
      this.id = source.id();
      this.type = source.type();
      this.version = source.version();
      this.name = source.name();
      this.description = source.description();
      this.iconUrl = source.iconUrl();
      this.filename = source.filename();
      this.author = source.author();
      this.authorAvatar = source.authorAvatar();
      this.publishDate = source.publishDate();
      this.compatibleProducts = source.compatibleProducts();
      this.downloaded = source.downloaded();
      this.downloadCount = source.downloadCount();
      this.dependencies = source.dependencies();
      this.tags = source.tags();
      this.availableVersions = source.availableVersions();
      this.referencedApiVersion = source.referencedApiVersion();
      this.categoryType = source.categoryType();
      this.documentUrl = source.documentUrl();
      this.javaDocUrl = source.javaDocUrl();
      this.marketplaceUrl = source.marketplaceUrl();
      this.extensionDetailsUrl = source.extensionDetailsUrl();
      this.toroBuildAppUrl = source.toroBuildAppUrl();
    }
    /**
     * Setters store values without validation and return this for chaining; passing null to a
     * required property is not rejected until autoBuild.
     */
    @Override
    public MarketItem.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public MarketItem.Builder type(Type type) {
      this.type = type;
      return this;
    }
    @Override
    public MarketItem.Builder version(String version) {
      this.version = version;
      return this;
    }
    @Override
    public MarketItem.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public MarketItem.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public MarketItem.Builder iconUrl(@Nullable URI iconUrl) {
      this.iconUrl = iconUrl;
      return this;
    }
    @Override
    public MarketItem.Builder filename(String filename) {
      this.filename = filename;
      return this;
    }
    @Override
    public MarketItem.Builder author(@Nullable String author) {
      this.author = author;
      return this;
    }
    @Override
    public MarketItem.Builder authorAvatar(@Nullable URI authorAvatar) {
      this.authorAvatar = authorAvatar;
      return this;
    }
    @Override
    public MarketItem.Builder publishDate(@Nullable Long publishDate) {
      this.publishDate = publishDate;
      return this;
    }
    @Override
    public MarketItem.Builder compatibleProducts(@Nullable Set<String> compatibleProducts) {
      this.compatibleProducts = compatibleProducts;
      return this;
    }
    @Override
    public MarketItem.Builder downloaded(boolean downloaded) {
      this.downloaded = downloaded;
      return this;
    }
    @Override
    public MarketItem.Builder downloadCount(int downloadCount) {
      this.downloadCount = downloadCount;
      return this;
    }
    @Override
    public MarketItem.Builder dependencies(Collection<MarketItem> dependencies) {
      this.dependencies = dependencies;
      return this;
    }
    /**
     * Lets MarketItem.Builder code read the collection before building. It throws
     * IllegalStateException if the collection is unset and otherwise returns the stored reference,
     * so changes to it carry into the built item.
     */
    @Override
    public Collection<MarketItem> dependencies() {
      if (dependencies == null) {
        throw new IllegalStateException("Property \"dependencies\" has not been set");
      }
      return dependencies;
    }
    @Override
    public MarketItem.Builder tags(Collection<String> tags) {
      this.tags = tags;
      return this;
    }
    /**
     * Same contract as dependencies(): throws if tags are unset, otherwise returns the live
     * reference that will be built.
     */
    @Override
    public Collection<String> tags() {
      if (tags == null) {
        throw new IllegalStateException("Property \"tags\" has not been set");
      }
      return tags;
    }
    @Override
    public MarketItem.Builder availableVersions(Collection<String> availableVersions) {
      this.availableVersions = availableVersions;
      return this;
    }
    /**
     * Throws if availableVersions is unset; otherwise returns the same reference autoBuild will
     * pass on.
     */
    @Override
    public Collection<String> availableVersions() {
      if (availableVersions == null) {
        throw new IllegalStateException("Property \"availableVersions\" has not been set");
      }
      return availableVersions;
    }
    @Override
    public MarketItem.Builder referencedApiVersion(@Nullable String referencedApiVersion) {
      this.referencedApiVersion = referencedApiVersion;
      return this;
    }
    @Override
    public MarketItem.Builder categoryType(@Nullable String categoryType) {
      this.categoryType = categoryType;
      return this;
    }
    @Override
    public MarketItem.Builder documentUrl(@Nullable URI documentUrl) {
      this.documentUrl = documentUrl;
      return this;
    }
    @Override
    public MarketItem.Builder javaDocUrl(@Nullable URI javaDocUrl) {
      this.javaDocUrl = javaDocUrl;
      return this;
    }
    @Override
    public MarketItem.Builder marketplaceUrl(@Nullable URI marketplaceUrl) {
      this.marketplaceUrl = marketplaceUrl;
      return this;
    }
    @Override
    public MarketItem.Builder extensionDetailsUrl(@Nullable URI extensionDetailsUrl) {
      this.extensionDetailsUrl = extensionDetailsUrl;
      return this;
    }
    @Override
    public MarketItem.Builder toroBuildAppUrl(@Nullable URI toroBuildAppUrl) {
      this.toroBuildAppUrl = toroBuildAppUrl;
      return this;
    }
    /**
     * Checks the required properties in a fixed order and appends each missing name with a leading
     * space. For example, if only id and tags are unset, the message is "Missing required
     * properties: id tags". Nullable properties are not checked and may stay null.
     */
    @Override
    public MarketItem autoBuild() {
      // Stays empty only when every required property is present, which the isEmpty test below
      // relies on.
      String missing = "";
      if (id == null) {
        missing += " id";
      }
      if (type == null) {
        missing += " type";
      }
      if (version == null) {
        missing += " version";
      }
      if (name == null) {
        missing += " name";
      }
      if (description == null) {
        missing += " description";
      }
      if (filename == null) {
        missing += " filename";
      }
      if (downloaded == null) {
        missing += " downloaded";
      }
      if (downloadCount == null) {
        missing += " downloadCount";
      }
      if (dependencies == null) {
        missing += " dependencies";
      }
      if (tags == null) {
        missing += " tags";
      }
      if (availableVersions == null) {
        missing += " availableVersions";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing downloaded and downloadCount here cannot throw NullPointerException, because both
      // were checked for null above.
      return new AutoValue_MarketItem(
          this.id,
          this.type,
          this.version,
          this.name,
          this.description,
          this.iconUrl,
          this.filename,
          this.author,
          this.authorAvatar,
          this.publishDate,
          this.compatibleProducts,
          this.downloaded,
          this.downloadCount,
          this.dependencies,
          this.tags,
          this.availableVersions,
          this.referencedApiVersion,
          this.categoryType,
          this.documentUrl,
          this.javaDocUrl,
          this.marketplaceUrl,
          this.extensionDetailsUrl,
          this.toroBuildAppUrl);
    }
  }

}
