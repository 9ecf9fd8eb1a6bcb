/*
 * Describes one parameter or return value of a service: its position, name, type, description and
 * flags for optional and array. Instances are immutable and are built through the create
 * overloads, which fill unset values with defaults and end in the constructor, where name and type
 * must be non-null and the index at least -1. Parameters sort by index.
 */
package io.toro.martini.invoker;

import java.util.Objects;

public class Parameter implements Comparable<Parameter> {

    private final int index;
    private final String name;
    private final String description;
    private final Class<?> type;
    private final boolean optional;
    private final boolean array;

    Parameter(int index, final String name, final Class<?> type, final String description, final boolean optional, final boolean array) {
        this.name = Objects.requireNonNull(name, "null name");
        this.type = Objects.requireNonNull(type, "null type");
        // -1 is accepted, as in InMemoryService's default return type; -2 and lower are rejected.
        if (index < -1) {
            throw new IllegalArgumentException("Expecting index to be >= -1");
        }
        this.index = index;
        this.description = description;
        this.optional = optional;
        this.array = array;

    }

    public static Parameter create(int index,
                                   final String name,
                                   final Class<?> type) {
        return create(index, name, type, null);
    }

    public static Parameter create(int index,
                                   final String name,
                                   final Class<?> type,
                                   final String description) {
        return create(index, name, type, description, false);
    }

    public static Parameter create(int index,
                                   final String name,
                                   final Class<?> type,
                                   final String description,
                                   final boolean optional) {
        // The array flag is taken from the type: String[].class gives true, String.class gives
        // false.
        return create(index, name, type, description, optional, type.isArray());
    }

    public static Parameter create(int index,
                                   final String name,
                                   final Class<?> type,
                                   final String description,
                                   final boolean optional,
                                   final boolean array) {
        return new Parameter(index, name, type, description, optional, array);
    }

    public int index() {
        return index;
    }

    public String name() {
        return name;
    }

    /**
     * Returns the description, or an empty string if none was given.
     */
    public String description() {
        if (description != null) {
            return description;
        }
        return "";
    }

    public Class<?> type() {
        return type;
    }

    public boolean optional() {
        return optional;
    }

    public boolean isPrimitive() {
        return Utils.isPrimitiveOrWrapper(type());
    }

    public boolean isObject() {
        // An object only when Utils judges it neither primitive nor wrapper and it is not a
        // CharSequence, so String and StringBuilder both count as not objects.
        return !isPrimitive() && !CharSequence.class.isAssignableFrom(type());
    }

    public boolean isArray() {
        return array;
    }

    @Override
    public int compareTo(Parameter o) {
        // Orders by ascending index; indexes 0 and 2 give -2, so index 0 sorts first.
        return index - o.index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Parameter parameter = (Parameter) o;
        // Description and the array flag are left out, so two parameters that differ only in those
        // are equal; the getClass check keeps a subclass instance from equaling a Parameter.
        return index == parameter.index &&
                Objects.equals(name, parameter.name) &&
                Objects.equals(type, parameter.type) &&
                Objects.equals(optional, parameter.optional);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hash(index, name, type, optional);
    }

    @Override
    public String toString() {
        final String questionMark = optional ? "?" : "";
        // An optional Integer named count prints as "count:java.lang.Integer?".
        return String.format("%s:%s%s", name, type.getCanonicalName(), questionMark);
    }

}
