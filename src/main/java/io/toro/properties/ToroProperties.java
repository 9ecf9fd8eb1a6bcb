package io.toro.properties;

import java.io.Reader;
import java.io.Writer;
import java.util.Optional;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.event.EventSource;

/**
 * Properties with a comment for each key, read and written in the properties file format.
 */
public interface ToroProperties extends Configuration, EventSource {

    void setComment(String key, String comment);

    Optional<String> getComment(String key);

    /**
     * Replaces the contents with what the reader gives.
     */
    void read(Reader reader);

    void write(Writer writer);

    /**
     * Reads the contents again from where they came from, if anywhere.
     */
    void reload();
}
