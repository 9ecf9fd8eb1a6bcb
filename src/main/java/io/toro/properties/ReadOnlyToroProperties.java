/*
 * Wraps another ToroProperties and rejects any change to a key that its Strategy marks as
 * restricted by throwing AccessDeniedException; allowed changes pass through to the delegate.
 * Reading new content is always denied, and event listener registration is ignored, so no listener
 * is ever attached through this wrapper.
 */
package io.toro.properties;

import java.io.Reader;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;

public final class ReadOnlyToroProperties extends DelegatingToroProperties {
    /**
     * Returns true for a key whose modification must be denied.
     */
    private final Strategy strategy;

    ReadOnlyToroProperties(ToroProperties delegate) {
        this(delegate, Strategy.restrictsAll());
    }

    ReadOnlyToroProperties(ToroProperties delegate, Strategy strategy) {
        super(delegate);
        this.strategy = Objects.requireNonNull(strategy);
    }

    private void throwExceptionIfRestricted(String key) {
        if (strategy.apply(key)) {
            throw new AccessDeniedException("Access to modify '" + key + "' is denied");
        }
    }

    @Override
    public void addProperty(String key, Object value) {
        throwExceptionIfRestricted(key);

        super.addProperty(key, value);
    }

    @Override
    public void setProperty(String key, Object value) {
        throwExceptionIfRestricted(key);

        super.setProperty(key, value);
    }

    @Override
    public void clear() {
        // Every key is checked before anything is cleared, so one restricted key makes clear fail
        // with nothing removed.
        Iterator<String> iterator = getKeys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            throwExceptionIfRestricted(key);
        }

        super.clear();
    }

    @Override
    public void clearProperty(String key) {
        throwExceptionIfRestricted(key);

        super.clearProperty(key);
    }

    @Override
    public void setComment(String key, String comment) {
        throwExceptionIfRestricted(key);
        
        super.setComment(key, comment);
    }

    @Override
    public void read(Reader reader) {
        throw new AccessDeniedException("Access to modify properties is denied");
    }

    /**
     * Listener registration is dropped; removal then reports false because nothing was ever added
     * here.
     */
    @Override
    public <T extends Event> void addEventListener(EventType<T> eventType, EventListener<? super T> listener) {
    }

    @Override
    public <T extends Event> boolean removeEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        return false;
    }

    interface Strategy extends Function<String, Boolean> {
        static Strategy restrictsNone() {
            return property -> false;
        }

        static Strategy restrictsAll() {
            return property -> true;
        }

        static Strategy whitelists(Set<String> properties) {
            Objects.requireNonNull(properties, "Collection of property names must not be null");

            // Any key not in the set is denied; an empty set denies every key.
            return property -> !properties.contains(property);
        }

        static Strategy blacklists(Set<String> properties) {
            Objects.requireNonNull(properties, "Collection of property names must not be null");

            // Only keys in the set are denied; the set is queried on each call, so later changes
            // to it take effect.
            return properties::contains;
        }
    }
}
