/*
 * Holds a tracked document: internal and external ids, a type, sender, receiver and user name, a
 * date, and its states, logs and properties. Its accessors are serialized by Jackson under the
 * same names. A Builder, new or seeded by toBuilder, takes values in any order, and build rejects
 * any unset required property before it calls the private constructor. equals and hashCode cover
 * all ten fields and compare the four optional strings in a way that tolerates null.
 */
package io.toro.martini.tracker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Immutable Document whose required fields are never null, because only Builder.build constructs
 * it and it rejects unset required properties. The collections are kept by reference.
 */
final class AutoValue_Document extends Document {

  private final String internalId;
  private final String externalId;
  private final Type documentType;
  private final String sender;
  private final String receiver;
  private final String userName;
  private final Date date;
  private final Set<State> states;
  private final List<Log> logs;
  private final Map<String, String> properties;

  /**
   * Arguments are stored as given; the Date, like the collections, is the caller's instance, so
   * Builder.build and toBuilder pass the same objects along.
   */
  private AutoValue_Document(
      String internalId,
      @Nullable String externalId,
      Type documentType,
      @Nullable String sender,
      @Nullable String receiver,
      @Nullable String userName,
      Date date,
      Set<State> states,
      List<Log> logs,
      Map<String, String> properties) {
    this.internalId = internalId;
    this.externalId = externalId;
    this.documentType = documentType;
    this.sender = sender;
    this.receiver = receiver;
    this.userName = userName;
    this.date = date;
    this.states = states;
    this.logs = logs;
    this.properties = properties;
  }

  @JsonProperty("internalId")
  @Override
  public String internalId() {
    return internalId;
  }

  /**
   * Nullable accessors such as this one return null when the value was never set on the builder.
   */
  @JsonProperty("externalId")
  @Nullable
  @Override
  public String externalId() {
    return externalId;
  }

  @JsonProperty("documentType")
  @Override
  public Type documentType() {
    return documentType;
  }

  @JsonProperty("sender")
  @Nullable
  @Override
  public String sender() {
    return sender;
  }

  @JsonProperty("receiver")
  @Nullable
  @Override
  public String receiver() {
    return receiver;
  }

  @JsonProperty("userName")
  @Nullable
  @Override
  public String userName() {
    return userName;
  }

  /**
   * Never null; equals compares it through Date.equals, which looks only at the millisecond
   * instant.
   */
  @JsonProperty("date")
  @Override
  public Date date() {
    return date;
  }

  @JsonProperty("states")
  @Override
  public Set<State> states() {
    return states;
  }

  @JsonProperty("logs")
  @Override
  public List<Log> logs() {
    return logs;
  }

  @JsonProperty("properties")
  @Override
  public Map<String, String> properties() {
    return properties;
  }

  @Override
  public Document.Builder toBuilder() {
    return new Builder(this);
  }

  @Override
  public String toString() {
    return "Document{"
        + "internalId=" + internalId + ", "
        + "externalId=" + externalId + ", "
        + "documentType=" + documentType + ", "
        + "sender=" + sender + ", "
        + "receiver=" + receiver + ", "
        + "userName=" + userName + ", "
        + "date=" + date + ", "
        + "states=" + states + ", "
        + "logs=" + logs + ", "
        + "properties=" + properties + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Document and reads the other side through its accessors, so equality is by value
    // across implementations, not by identity.
    if (o instanceof Document) {
      Document that = (Document) o;
      // internalId, documentType, date and the three collections are dereferenced directly because
      // build guarantees them; the four optional strings use the ternary that tolerates null.
      return this.internalId.equals(that.internalId())
          && (this.externalId == null ? that.externalId() == null : this.externalId.equals(that.externalId()))
          && this.documentType.equals(that.documentType())
          && (this.sender == null ? that.sender() == null : this.sender.equals(that.sender()))
          && (this.receiver == null ? that.receiver() == null : this.receiver.equals(that.receiver()))
          && (this.userName == null ? that.userName() == null : this.userName.equals(that.userName()))
          && this.date.equals(that.date())
          && this.states.equals(that.states())
          && this.logs.equals(that.logs())
          && this.properties.equals(that.properties());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
    // the field's hash, with null optionals adding 0; a document with no externalId hashes as if
    // that slot held 0.
    int h = 1;
    h *= 1000003;
    h ^= internalId.hashCode();
    h *= 1000003;
    h ^= (externalId == null) ? 0 : externalId.hashCode();
    h *= 1000003;
    h ^= documentType.hashCode();
    h *= 1000003;
    h ^= (sender == null) ? 0 : sender.hashCode();
    h *= 1000003;
    h ^= (receiver == null) ? 0 : receiver.hashCode();
    h *= 1000003;
    h ^= (userName == null) ? 0 : userName.hashCode();
    h *= 1000003;
    h ^= date.hashCode();
    h *= 1000003;
    // Collection hashes are computed from their contents at each call and not cached, so the
    // result follows whatever the held set, list and map contain.
    h ^= states.hashCode();
    h *= 1000003;
    h ^= logs.hashCode();
    h *= 1000003;
    h ^= properties.hashCode();
    return h;
  }

  static final class Builder extends Document.Builder {
    private String internalId;
    private String externalId;
    private Type documentType;
    private String sender;
    private String receiver;
    private String userName;
    private Date date;
    private Set<State> states;
    private List<Log> logs;
    private Map<String, String> properties;
    Builder() {
    }
    /**
     * Copies every property from the source by reference, so building at once gives a Document
     * equal to the source.
     */
    Builder(Document source) {
      this.internalId = source.internalId();
      this.externalId = source.externalId();
      this.documentType = source.documentType();
      this.sender = source.sender();
      this.receiver = source.receiver();
      this.userName = source.userName();
      this.date = source.date();
      this.states = source.states();
      this.logs = source.logs();
      this.properties = source.properties();
    }
    @Override
    public Document.Builder internalId(String internalId) {
      this.internalId = internalId;
      return this;
    }
    @Override
    public Document.Builder externalId(@Nullable String externalId) {
      this.externalId = externalId;
      return this;
    }
    @Override
    public Document.Builder documentType(Type documentType) {
      this.documentType = documentType;
      return this;
    }
    @Override
    public Document.Builder sender(@Nullable String sender) {
      this.sender = sender;
      return this;
    }
    @Override
    public Document.Builder receiver(@Nullable String receiver) {
      this.receiver = receiver;
      return this;
    }
    @Override
    public Document.Builder userName(@Nullable String userName) {
      this.userName = userName;
      return this;
    }
    @Override
    public Document.Builder date(Date date) {
      this.date = date;
      return this;
    }
    @Override
    public Document.Builder states(Set<State> states) {
      this.states = states;
      return this;
    }
    @Override
    public Document.Builder logs(List<Log> logs) {
      this.logs = logs;
      return this;
    }
    @Override
    public Document.Builder properties(Map<String, String> properties) {
      this.properties = properties;
      return this;
    }
    @Override
    public Document build() {
      // Only the six required properties are checked; with date and logs unset the exception reads
      // "Missing required properties: date logs".
      String missing = "";
      if (internalId == null) {
        missing += " internalId";
      }
      if (documentType == null) {
        missing += " documentType";
      }
      if (date == null) {
        missing += " date";
      }
      if (states == null) {
        missing += " states";
      }
      if (logs == null) {
        missing += " logs";
      }
      if (properties == null) {
        missing += " properties";
      }
      // One exception lists every missing name at once, rather than failing on the first.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Reached only with all required fields non-null, which is the invariant the accessors and
      // equals rely on.
      return new AutoValue_Document(
          this.internalId,
          this.externalId,
          this.documentType,
          this.sender,
          this.receiver,
          this.userName,
          this.date,
          this.states,
          this.logs,
          this.properties);
    }
  }

}
