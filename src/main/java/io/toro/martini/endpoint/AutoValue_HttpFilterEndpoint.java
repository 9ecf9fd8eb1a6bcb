/*
 * Holds an HTTP filter endpoint's thirteen properties as final fields, from its type, name and
 * service to its filter order, filter type and Filter object, and compares and hashes them by
 * value. A Builder, empty or seeded from an existing endpoint by toBuilder, collects values
 * through setters. autoBuild then checks that the ten required ones are set and constructs the
 * endpoint. The builder's filter() getter reads the filter mid-build and fails if it is still
 * unset.
 */
package io.toro.martini.endpoint;

import javax.annotation.Nullable;

/**
 * Value type behind HttpFilterEndpoint. runAs, packageName and documentType are optional.
 */
final class AutoValue_HttpFilterEndpoint extends HttpFilterEndpoint {

  private final Endpoint.Type type;
  private final String name;
  private final String service;
  private final boolean enabled;
  private final boolean modifiable;
  private final Endpoint.Status status;
  private final boolean track;
  private final String runAs;
  private final String packageName;
  private final String documentType;
  private final FilterOrder filterOrder;
  private final FilterType filterType;
  private final Filter filter;

  /**
   * Only autoBuild calls this, after rejecting nulls in every property except runAs, packageName
   * and documentType, so the other reference fields are dereferenced below without checks.
   */
  private AutoValue_HttpFilterEndpoint(
      Endpoint.Type type,
      String name,
      String service,
      boolean enabled,
      boolean modifiable,
      Endpoint.Status status,
      boolean track,
      @Nullable String runAs,
      @Nullable String packageName,
      @Nullable String documentType,
      FilterOrder filterOrder,
      FilterType filterType,
      Filter filter) {
    this.type = type;
    this.name = name;
    this.service = service;
    this.enabled = enabled;
    this.modifiable = modifiable;
    this.status = status;
    this.track = track;
    this.runAs = runAs;
    this.packageName = packageName;
    this.documentType = documentType;
    this.filterOrder = filterOrder;
    this.filterType = filterType;
    this.filter = filter;
  }

  @Override
  public Endpoint.Type type() {
    return type;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String service() {
    return service;
  }

  @Override
  public boolean enabled() {
    return enabled;
  }

  @Override
  public boolean modifiable() {
    return modifiable;
  }

  @Override
  public Endpoint.Status status() {
    return status;
  }

  @Override
  public boolean track() {
    return track;
  }

  @Nullable
  @Override
  public String runAs() {
    return runAs;
  }

  @Nullable
  @Override
  public String packageName() {
    return packageName;
  }

  @Nullable
  @Override
  public String documentType() {
    return documentType;
  }

  @Override
  public FilterOrder filterOrder() {
    return filterOrder;
  }

  @Override
  public FilterType filterType() {
    return filterType;
  }

  @Override
  public Filter filter() {
    return filter;
  }

  @Override
  public HttpFilterEndpoint.Builder toBuilder() {
    // Returns a fresh builder seeded from this endpoint, so changing the builder never alters this
    // immutable instance; any property left alone keeps its current value.
    return new Builder(this);
  }

  @Override
  public String toString() {
    // Lists all thirteen properties in declaration order, prints null for unset optional strings,
    // and uses Filter's own toString for the filter.
    return "HttpFilterEndpoint{"
        + "type=" + type + ", "
        + "name=" + name + ", "
        + "service=" + service + ", "
        + "enabled=" + enabled + ", "
        + "modifiable=" + modifiable + ", "
        + "status=" + status + ", "
        + "track=" + track + ", "
        + "runAs=" + runAs + ", "
        + "packageName=" + packageName + ", "
        + "documentType=" + documentType + ", "
        + "filterOrder=" + filterOrder + ", "
        + "filterType=" + filterType + ", "
        + "filter=" + filter + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any HttpFilterEndpoint and compares it field by field through its accessors; the
    // boolean flags use ==, and the three optional strings count two nulls as equal.
    if (o instanceof HttpFilterEndpoint) {
      HttpFilterEndpoint that = (HttpFilterEndpoint) o;
      return this.type.equals(that.type())
          && this.name.equals(that.name())
          && this.service.equals(that.service())
          && this.enabled == that.enabled()
          && this.modifiable == that.modifiable()
          && this.status.equals(that.status())
          && this.track == that.track()
          && (this.runAs == null ? that.runAs() == null : this.runAs.equals(that.runAs()))
          && (this.packageName == null ? that.packageName() == null : this.packageName.equals(that.packageName()))
          && (this.documentType == null ? that.documentType() == null : this.documentType.equals(that.documentType()))
          && this.filterOrder.equals(that.filterOrder())
          && this.filterType.equals(that.filterType())
          && this.filter.equals(that.filter());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each of the thirteen fields in declaration order, multiplies by 1000003
    // and then XORs in the field's hash; after the first pair h is 1000003 ^ type.hashCode().
    int h = 1;
    h *= 1000003;
    h ^= type.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= service.hashCode();
    h *= 1000003;
    // Booleans add 1231 for true and 1237 for false, the values of Boolean.hashCode.
    h ^= enabled ? 1231 : 1237;
    h *= 1000003;
    h ^= modifiable ? 1231 : 1237;
    h *= 1000003;
    h ^= status.hashCode();
    h *= 1000003;
    h ^= track ? 1231 : 1237;
    h *= 1000003;
    // Each optional string adds 0 when null, which keeps the hash consistent with equals, where
    // two nulls match.
    h ^= (runAs == null) ? 0 : runAs.hashCode();
    h *= 1000003;
    h ^= (packageName == null) ? 0 : packageName.hashCode();
    h *= 1000003;
    h ^= (documentType == null) ? 0 : documentType.hashCode();
    h *= 1000003;
    h ^= filterOrder.hashCode();
    h *= 1000003;
    h ^= filterType.hashCode();
    h *= 1000003;
    h ^= filter.hashCode();
    return h;
  }

  static final class Builder extends HttpFilterEndpoint.Builder {
    private Endpoint.Type type;
    private String name;
    private String service;
    /**
     * The three flags are boxed here so that null means never set, which autoBuild reports; the
     * built endpoint holds them as primitives.
     */
    private Boolean enabled;
    private Boolean modifiable;
    private Endpoint.Status status;
    private Boolean track;
    private String runAs;
    private String packageName;
    private String documentType;
    private FilterOrder filterOrder;
    private FilterType filterType;
    private Filter filter;
    Builder() {
    }
    /**
     * Seeds every property from the source endpoint, so calling autoBuild at once yields an
     * endpoint equal to the source; the Filter is the same object, not a copy.
     */
    Builder(HttpFilterEndpoint source) {
      this.type = source.type();
      this.name = source.name();
      this.service = source.service();
      this.enabled = source.enabled();
      this.modifiable = source.modifiable();
      this.status = source.status();
      this.track = source.track();
      this.runAs = source.runAs();
      this.packageName = source.packageName();
      this.documentType = source.documentType();
      this.filterOrder = source.filterOrder();
      this.filterType = source.filterType();
      this.filter = source.filter();
    }
    /**
     * Protected, unlike most setters, so only this package and subclasses of
     * HttpFilterEndpoint.Builder can set the endpoint type.
     */
    @Override
    protected HttpFilterEndpoint.Builder type(Endpoint.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder service(String service) {
      this.service = service;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder modifiable(boolean modifiable) {
      this.modifiable = modifiable;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder status(Endpoint.Status status) {
      this.status = status;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder track(boolean track) {
      this.track = track;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder runAs(@Nullable String runAs) {
      this.runAs = runAs;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder packageName(@Nullable String packageName) {
      this.packageName = packageName;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder documentType(@Nullable String documentType) {
      this.documentType = documentType;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder filterOrder(FilterOrder filterOrder) {
      this.filterOrder = filterOrder;
      return this;
    }
    /**
     * Package-private, unlike the public setters, so the filter type can be set only from within
     * this package.
     */
    @Override
    HttpFilterEndpoint.Builder filterType(FilterType filterType) {
      this.filterType = filterType;
      return this;
    }
    @Override
    public HttpFilterEndpoint.Builder filter(Filter filter) {
      this.filter = filter;
      return this;
    }
    /**
     * Lets code holding the builder read the filter before the endpoint exists; if filter has not
     * been set it throws IllegalStateException instead of returning null.
     */
    @Override
    Filter filter() {
      if (filter == null) {
        throw new IllegalStateException("Property \"filter\" has not been set");
      }
      return filter;
    }
    @Override
    HttpFilterEndpoint autoBuild() {
      // Gathers the names of all unset required properties and skips the optional runAs,
      // packageName and documentType; with filterOrder and filter unset the exception reads
      // "Missing required properties: filterOrder filter".
      String missing = "";
      if (type == null) {
        missing += " type";
      }
      if (name == null) {
        missing += " name";
      }
      if (service == null) {
        missing += " service";
      }
      if (enabled == null) {
        missing += " enabled";
      }
      if (modifiable == null) {
        missing += " modifiable";
      }
      if (status == null) {
        missing += " status";
      }
      if (track == null) {
        missing += " track";
      }
      if (filterOrder == null) {
        missing += " filterOrder";
      }
      if (filterType == null) {
        missing += " filterType";
      }
      if (filter == null) {
        missing += " filter";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The boxed flags are unboxed into the primitive parameters here; the checks above guarantee
      // none of them is null, so no NullPointerException arises.
      return new AutoValue_HttpFilterEndpoint(
          this.type,
          this.name,
          this.service,
          this.enabled,
          this.modifiable,
          this.status,
          this.track,
          this.runAs,
          this.packageName,
          this.documentType,
          this.filterOrder,
          this.filterType,
          this.filter);
    }
  }

}
