/*
 * Value object for an organisation in a member's JSON, read and written through its code and name
 * fields, either of which may be null. Equality and hashing use both fields, and the class is
 * Serializable.
 */
package io.toro.marketplace.core.member;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * An organisation a member belongs to, as the member's JSON lists it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Organisation implements Serializable {

    /**
     * Fixed, so changing it would make instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final String code;
    private final String name;

    @JsonCreator
    public Organisation(@JsonProperty("code") String code, @JsonProperty("name") String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * The annotations on the accessors let Jackson write these fields, because code() and name()
     * lack getter-style names.
     */
    @JsonProperty("code")
    public String code() {
        return code;
    }

    @JsonProperty("name")
    public String name() {
        return name;
    }

    /**
     * Compares both fields null-safely; since the class is final, the instanceof check cannot make
     * equality differ by direction between subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Organisation)) {
            return false;
        }
        Organisation that = (Organisation) o;
        return Objects.equals(code, that.code) && Objects.equals(name, that.name);
    }

    /**
     * Hashes the same two fields equals compares, so equal organisations hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(code, name);
    }

    @Override
    public String toString() {
        return "Organisation{code=" + code + ", name=" + name + "}";
    }
}
