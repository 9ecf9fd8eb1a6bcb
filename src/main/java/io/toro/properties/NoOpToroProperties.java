/*
 * Implements the AbstractConfiguration hooks so that nothing is stored. Writes through
 * addProperty, setProperty or clearProperty end in the Direct hooks, which do nothing, and every
 * lookup answers as an empty configuration. The comment, read, write and reload methods of
 * ToroProperties are no-ops too.
 */
package io.toro.properties;

import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

import org.apache.commons.configuration2.AbstractConfiguration;

/**
 * Empty properties that drop every write: the layer of a chain that takes the writes when no
 * mutator is given.
 */
public class NoOpToroProperties extends AbstractConfiguration implements ToroProperties {

    @Override
    protected void addPropertyDirect(String key, Object value) {
    }

    @Override
    protected void clearPropertyDirect(String key) {
    }

    @Override
    protected boolean containsKeyInternal(String key) {
        return false;
    }

    @Override
    protected boolean containsValueInternal(Object value) {
        return false;
    }

    @Override
    protected Iterator<String> getKeysInternal() {
        return Collections.emptyIterator();
    }

    /**
     * Returning null makes every key count as missing, so typed getters return the default
     * argument when one is passed.
     */
    @Override
    protected Object getPropertyInternal(String key) {
        return null;
    }

    @Override
    protected boolean isEmptyInternal() {
        return true;
    }

    @Override
    public void setComment(String key, String comment) {
    }

    @Override
    public Optional<String> getComment(String key) {
        return Optional.empty();
    }

    /**
     * A read replaces nothing, and a write puts no text on the writer.
     */
    @Override
    public void read(Reader reader) {
    }

    @Override
    public void write(Writer writer) {
    }

    @Override
    public void reload() {
    }
}
