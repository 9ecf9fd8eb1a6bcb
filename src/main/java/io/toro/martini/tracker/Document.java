/*
 * Holds a tracked document and its nested type, state and log records as Jackson reads them from
 * JSON. Jackson builds a Document through its builder: it calls Builder.create, which starts from
 * builder() with empty states, logs and properties, then applies each JSON field through the
 * matching @JsonProperty setter and finishes with build(). Unknown JSON fields are ignored on the
 * builder and on Type, State and Log. Type, State and Log are bound through their @JsonCreator
 * constructors, and State.writeContent works only on a subclass that overrides it.
 */
package io.toro.martini.tracker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A document the tracker followed through its states. Not final, and with a no-argument
 * constructor, because DefaultTrackerApi hands out cglib subclasses of it.
 */
@AutoValue
@JsonDeserialize(builder = Document.Builder.class)
public abstract class Document {

    /**
     * Required: AutoValue's build() throws IllegalStateException when it was never set, and its
     * setter rejects null; documentType, date, states, logs and properties are required the same
     * way.
     */
    @JsonProperty("internalId")
    public abstract String internalId();

    /**
     * Nullable, so JSON may omit it or send null; sender, receiver and userName behave the same.
     */
    @Nullable
    @JsonProperty("externalId")
    public abstract String externalId();

    @JsonProperty("documentType")
    public abstract Type documentType();

    @Nullable
    @JsonProperty("sender")
    public abstract String sender();

    @Nullable
    @JsonProperty("receiver")
    public abstract String receiver();

    @Nullable
    @JsonProperty("userName")
    public abstract String userName();

    @JsonProperty("date")
    public abstract Date date();

    /**
     * In the order the document went through them.
     */
    @JsonProperty("states")
    public abstract Set<State> states();

    @JsonProperty("logs")
    public abstract List<Log> logs();

    @JsonProperty("properties")
    public abstract Map<String, String> properties();

    /**
     * AutoValue fills the returned builder with this document's values, so a copy can change a few
     * fields and keep the rest.
     */
    public abstract Builder toBuilder();

    /**
     * States, logs and properties default to empty, as a search result's documents come.
     */
    public static Builder builder() {
        // These empty defaults let build() succeed when JSON or a caller never sets these three
        // required properties; setting one replaces its default.
        return new AutoValue_Document.Builder()
                .states(ImmutableSet.of())
                .logs(ImmutableList.of())
                .properties(ImmutableMap.of());
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {

        /**
         * Jackson's entry into the builder; going through builder() keeps missing states, logs and
         * properties empty instead of making build() fail.
         */
        @JsonCreator
        private static Builder create() {
            return builder();
        }

        @JsonProperty("internalId")
        public abstract Builder internalId(String internalId);

        @JsonProperty("externalId")
        public abstract Builder externalId(String externalId);

        @JsonProperty("documentType")
        public abstract Builder documentType(Type documentType);

        @JsonProperty("sender")
        public abstract Builder sender(String sender);

        @JsonProperty("receiver")
        public abstract Builder receiver(String receiver);

        @JsonProperty("userName")
        public abstract Builder userName(String userName);

        @JsonProperty("date")
        public abstract Builder date(Date date);

        /**
         * LinkedHashSet keeps the order of the JSON array, which states() promises. State does not
         * override equals, so the set compares by identity and keeps every array element, even two
         * with the same id, name and date.
         */
        @JsonProperty("states")
        @JsonDeserialize(as = LinkedHashSet.class)
        public abstract Builder states(Set<State> states);

        @JsonProperty("logs")
        public abstract Builder logs(List<Log> logs);

        @JsonProperty("properties")
        public abstract Builder properties(Map<String, String> properties);

        /**
         * Throws IllegalStateException naming whichever of internalId, documentType or date was
         * never set.
         */
        public abstract Document build();
    }

    /**
     * A kind of document the tracker knows; a type without an id is new, and saving it gives it
     * one.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Type {

        private final String id;
        private final String name;

        /**
         * Neither value is checked; a JSON object without "id" gives a Type with a null id, as an
         * unsaved type has.
         */
        @JsonCreator
        public Type(@JsonProperty("id") String id, @JsonProperty("name") String name) {
            this.id = id;
            this.name = name;
        }

        @Nullable
        @JsonProperty("id")
        public String id() {
            return id;
        }

        @JsonProperty("name")
        public String name() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when both id and name match, two nulls counting as a match. For example
            // new Type(null, "invoice") equals another unsaved "invoice" type, but not Type("7",
            // "invoice").
            return o instanceof Type && Objects.equals(id, ((Type) o).id) && Objects.equals(name, ((Type) o).name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name);
        }

        @Override
        public String toString() {
            return "Type{id=" + id + ", name=" + name + "}";
        }
    }

    /**
     * A state the document went through, such as "received" or "processed". Not final, and with a
     * no-argument constructor, because DefaultTrackerApi hands out cglib subclasses of it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class State {

        private final String id;
        private final String name;
        private final Date date;

        /**
         * Leaves id, name and date null, so the base accessors return null and toString prints
         * null for each.
         */
        protected State() {
            this(null, null, null);
        }

        /**
         * State defines no equals or hashCode, so two states are equal only when they are the same
         * object.
         */
        @JsonCreator
        public State(@JsonProperty("id") String id, @JsonProperty("name") String name,
                     @JsonProperty("date") Date date) {
            this.id = id;
            this.name = name;
            this.date = date;
        }

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        public Date date() {
            return date;
        }

        /**
         * Copies the state's content to the stream, which stays open. Only the states of a
         * document from {@link TrackerApi#getDocument(String)} can reach their content.
         */
        public void writeContent(OutputStream outputStream) throws IOException {
            // The base class writes nothing to the stream and always throws, naming the state id;
            // only an overriding subclass copies content.
            throw new UnsupportedOperationException("The content of state " + id + " is not reachable from here");
        }

        @Override
        public String toString() {
            return "State{id=" + id + ", name=" + name + ", date=" + date + "}";
        }
    }

    /**
     * One entry of the document's log.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Log {

        private final Date date;
        private final String level;
        private final String message;

        @JsonCreator
        public Log(@JsonProperty("date") Date date, @JsonProperty("level") String level,
                   @JsonProperty("message") String message) {
            // No value is checked: date, level and message may each be null when JSON omits them,
            // and level is kept as free text.
            this.date = date;
            this.level = level;
            this.message = message;
        }

        public Date date() {
            return date;
        }

        public String level() {
            return level;
        }

        public String message() {
            return message;
        }

        @Override
        public String toString() {
            return "Log{date=" + date + ", level=" + level + ", message=" + message + "}";
        }
    }
}
