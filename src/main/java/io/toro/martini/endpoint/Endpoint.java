/*
 * Abstract base for endpoint values. It holds common metadata (type, name, service, flags,
 * status), a flat string map of properties, and a self-typed builder that subclasses such as
 * HttpFilterEndpoint extend. properties() writes track, runAs and documentType into a map, and
 * Builder.properties reads the same keys back, applying only the ones present. The nested enums
 * list endpoint kinds with their string keys, statuses and events.
 */
package io.toro.martini.endpoint;

import com.google.auto.value.AutoValue;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class Endpoint implements Serializable {

  static final String KEY_TRACK = "track";
  static final String KEY_RUN_AS = "runAs";
  static final String KEY_DOCUMENT_TYPE = "documentType";
  static final String KEY_PACKAGE_NAME = "packageName";

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Metadata
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public abstract Type type();

  public abstract String name();

  public abstract String service();

  public abstract boolean enabled();

  public abstract boolean modifiable();

  public abstract Status status();

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Properties
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public Map<String, String> properties() {
    // The result is unmodifiable; subclasses that add keys copy it into a new map first, as
    // HttpFilterEndpoint does.
    Map<String, String> map = new HashMap<>();

    // track is stored as "true" or "false". runAs is left out when null, while documentType is
    // stored even when null, and packageName is never part of the map.
    map.put(KEY_TRACK, track() + "");
    if (runAs() != null) {
      map.put(KEY_RUN_AS, runAs());
    }
    map.put(KEY_DOCUMENT_TYPE, documentType());

    return Collections.unmodifiableMap(map);
  }

  public abstract boolean track();

  @Nullable
  public abstract String runAs();

  @Nullable
  public abstract String packageName();

  @Nullable
  public abstract String documentType();

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Types
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public enum Type {
    ANY("any"),
    DIRECTORY_WATCHER("dir-watcher"),
    EMAIL("email"),
    FTP_CLIENT("ftp-client"),
    FTP_SERVER("ftp-server"),
    HTTP_FILTER("http-filter"),
    JABBER("jabber"),
    JMS_LISTENER("jms-listener"),
    KAFKA_LISTENER("kafka-listener"),
    MONGODB_LISTENER("mongodb-listener"),
    URL_ALIAS("rest-alias"),
    REDIS_LISTENER("redis-listener"),
    RSS("rss"),
    SCHEDULER("scheduler"),
    TRACKER_RESUBMIT("tracker-resubmit"),
    UNRECOGNIZED("unrecognized");

    private final String key;

    Type(String key) {
      this.key = key;
    }

    /**
     * Exact, case-sensitive match on the key, e.g. "rest-alias" gives URL_ALIAS; null or unknown
     * keys give UNRECOGNIZED rather than throwing.
     */
    public static Type fromKey(String key) {
      for (Type type : Type.values()) {
        if (type.key.equals(key)) {
          return type;
        }
      }
      return UNRECOGNIZED;
    }

    public String getKey() {
      return key;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Status
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public enum Status {
    STOPPED,
    PAUSED,
    STARTED,
    STARTED_WITH_ERROR,
    ERROR,
    UNRECOGNIZED
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Event
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public enum Event {
    SAVED,
    STARTED,
    STOPPED,
    DELETED,
    ENABLED,
    DISABLED
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Builder(s)
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @SuppressWarnings("unchecked")
  public static abstract class Builder<B extends Builder<B, E>, E extends Endpoint> {

    /**
     * B is the concrete builder, e.g. HttpFilterEndpoint.Builder, so setters return the subclass
     * and chained calls keep its extra setters. The unchecked (B) casts rely on each subclass
     * naming itself as B. type is protected, so only subclasses set it.
     */
    protected abstract B type(Type type);

    public abstract B name(String name);

    public abstract B service(String service);

    public abstract B enabled(boolean enabled);

    public abstract B modifiable(boolean modifiable);

    public abstract B status(Status status);

    public B properties(Map<String, String> map) {
      // Only keys present in the map are applied, so missing ones keep the builder's current
      // values. Boolean.parseBoolean sets track to false for any value other than a
      // case-insensitive "true".
      if (map.containsKey(KEY_TRACK)) {
        track(Boolean.parseBoolean(map.getOrDefault(KEY_TRACK, "false")));
      }
      if (map.containsKey(KEY_RUN_AS)) {
        runAs(map.get(KEY_RUN_AS));
      }
      if (map.containsKey(KEY_DOCUMENT_TYPE)) {
        documentType(map.get(KEY_DOCUMENT_TYPE));
      }

      return (B) this;
    }

    public abstract B packageName(String packageName);

    public abstract B track(boolean track);

    public abstract B runAs(String runAs);

    public abstract B documentType(String documentType);

    abstract E autoBuild();

    /**
     * Subclasses override build() to run checks around autoBuild, as HttpFilterEndpoint does; here
     * it adds nothing.
     */
    public E build() {
      return autoBuild();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Payload
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @AutoValue
  public static abstract class Payload {

    public abstract String packageName();

    public abstract String name();

    @Nullable
    public abstract String originalName();

    public abstract Type type();

    public abstract String service();

    public abstract boolean enabled();

    public abstract Map<String, String> properties();

    public abstract Builder toBuilder();

    public static Builder builder() {
      // properties defaults to a new, empty, mutable HashMap and enabled defaults to false.
      // originalName may stay null, and every other property must be set before build().
      return new AutoValue_Endpoint_Payload.Builder()
          .properties(new HashMap<>())
          .enabled(false);
    }

    @AutoValue.Builder
    public static abstract class Builder {

      public abstract Builder packageName(String packageName);

      public abstract Builder name(String name);

      public abstract Builder originalName(String originalName);

      public abstract Builder type(Type type);

      public abstract Builder service(String service);

      public abstract Builder enabled(boolean enabled);

      public abstract Builder properties(Map<String, String> properties);

      public abstract Payload build();
    }
  }
}
