/*
 * Holds an endpoint payload's seven properties as final fields, compares and hashes them by value,
 * and pairs with a mutable Builder. A builder starts empty, or copies an existing payload through
 * toBuilder, and takes its setters in any order. build checks that every property except
 * originalName is set before it calls the private constructor. The built object keeps each
 * argument by reference, including the properties map.
 */
package io.toro.martini.endpoint;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Value type behind Endpoint.Payload. originalName is the only optional property.
 */
final class AutoValue_Endpoint_Payload extends Endpoint.Payload {

  private final String packageName;
  private final String name;
  private final String originalName;
  private final Endpoint.Type type;
  private final String service;
  private final boolean enabled;
  private final Map<String, String> properties;

  /**
   * Only Builder.build calls this, after it has rejected nulls in the six required properties, so
   * the accessors and equals dereference those fields without checks.
   */
  private AutoValue_Endpoint_Payload(
      String packageName,
      String name,
      @Nullable String originalName,
      Endpoint.Type type,
      String service,
      boolean enabled,
      Map<String, String> properties) {
    this.packageName = packageName;
    this.name = name;
    this.originalName = originalName;
    this.type = type;
    this.service = service;
    this.enabled = enabled;
    this.properties = properties;
  }

  @Override
  public String packageName() {
    return packageName;
  }

  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public String originalName() {
    return originalName;
  }

  @Override
  public Endpoint.Type type() {
    return type;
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
  public Map<String, String> properties() {
    return properties;
  }

  @Override
  public Endpoint.Payload.Builder toBuilder() {
    return new Builder(this);
  }

  @Override
  public String toString() {
    return "Payload{"
        + "packageName=" + packageName + ", "
        + "name=" + name + ", "
        + "originalName=" + originalName + ", "
        + "type=" + type + ", "
        + "service=" + service + ", "
        + "enabled=" + enabled + ", "
        + "properties=" + properties + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Endpoint.Payload and reads the other side through its accessors, so an instance
    // of another subclass with the same values compares equal.
    if (o instanceof Endpoint.Payload) {
      Endpoint.Payload that = (Endpoint.Payload) o;
      // originalName is the only comparison that tolerates null: two nulls match, but null against
      // a value does not.
      return this.packageName.equals(that.packageName())
          && this.name.equals(that.name())
          && (this.originalName == null ? that.originalName() == null : this.originalName.equals(that.originalName()))
          && this.type.equals(that.type())
          && this.service.equals(that.service())
          && this.enabled == that.enabled()
          && this.properties.equals(that.properties());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order: multiply by 1000003, then XOR in the field's hash, so
    // after the first pair h is 1000003 ^ packageName.hashCode(). Reordering the steps changes
    // every hash.
    int h = 1;
    h *= 1000003;
    h ^= packageName.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    // A null originalName adds 0, which matches equals, where two nulls are equal.
    h ^= (originalName == null) ? 0 : originalName.hashCode();
    h *= 1000003;
    h ^= type.hashCode();
    h *= 1000003;
    h ^= service.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h ^= enabled ? 1231 : 1237;
    h *= 1000003;
    h ^= properties.hashCode();
    return h;
  }

  static final class Builder extends Endpoint.Payload.Builder {
    private String packageName;
    private String name;
    private String originalName;
    private Endpoint.Type type;
    private String service;
    /**
     * Boxed so that an unset flag is null and build can report it; the built object holds it as a
     * primitive.
     */
    private Boolean enabled;
    private Map<String, String> properties;
    Builder() {
    }
    /**
     * Copies each property from the source, so the new builder passes build unchanged; it takes
     * whatever map source.properties() returns without copying it.
     */
    Builder(Endpoint.Payload source) {
      this.packageName = source.packageName();
      this.name = source.name();
      this.originalName = source.originalName();
      this.type = source.type();
      this.service = source.service();
      this.enabled = source.enabled();
      this.properties = source.properties();
    }
    @Override
    public Endpoint.Payload.Builder packageName(String packageName) {
      this.packageName = packageName;
      return this;
    }
    @Override
    public Endpoint.Payload.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public Endpoint.Payload.Builder originalName(@Nullable String originalName) {
      this.originalName = originalName;
      return this;
    }
    @Override
    public Endpoint.Payload.Builder type(Endpoint.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public Endpoint.Payload.Builder service(String service) {
      this.service = service;
      return this;
    }
    @Override
    public Endpoint.Payload.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }
    @Override
    public Endpoint.Payload.Builder properties(Map<String, String> properties) {
      this.properties = properties;
      return this;
    }
    @Override
    public Endpoint.Payload build() {
      // Collects every unset required property before failing, so one exception names them all;
      // with name and service unset the message is "Missing required properties: name service".
      String missing = "";
      if (packageName == null) {
        missing += " packageName";
      }
      if (name == null) {
        missing += " name";
      }
      if (type == null) {
        missing += " type";
      }
      if (service == null) {
        missing += " service";
      }
      if (enabled == null) {
        missing += " enabled";
      }
      if (properties == null) {
        missing += " properties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Endpoint_Payload(
          this.packageName,
          this.name,
          this.originalName,
          this.type,
          this.service,
          this.enabled,
          this.properties);
    }
  }

}
