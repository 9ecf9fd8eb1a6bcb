/*
 * Holds properties from one file, parsed and written with one line per key, comma-separated list
 * values and ToroConversionHandler for type conversion. Per-key comments live in the layout and
 * are reached through getComment and setComment. read replaces all current content with what the
 * reader supplies, and reload feeds read from a temporary copy of the file at the stored path. I/O
 * and parse failures in write, read and reload come out as PropertiesException.
 */
package io.toro.properties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.convert.ListDelimiterHandler;

public class FileBasedToroProperties extends PropertiesConfiguration implements ToroProperties {
    private Path path;

    public FileBasedToroProperties() {
        setConversionHandler(new ToroConversionHandler());
        setThrowExceptionOnMissing(false);
        setListDelimiterHandler(new DefaultListDelimiterHandler(','));

        PropertiesConfigurationLayout layout = new PropertiesConfigurationLayout();
        // Forces list values to be written as one comma-joined line instead of one line per
        // element, matching the comma delimiter set above.
        layout.setForceSingleLine(true);
        setLayout(layout);

        setIOFactory(new IOFactory() {
            @Override
            public PropertiesReader createPropertiesReader(Reader in) {
                return new SingleLinePropertiesReader(in);
            }

            @Override
            public PropertiesWriter createPropertiesWriter(Writer out,
                                                           ListDelimiterHandler handler) {
                // Writes with this object's own comma handler; the handler argument is not
                // consulted.
                return new PropertiesWriter(out, getListDelimiterHandler());
            }
        });
    }

    public FileBasedToroProperties(Path path) {
        this();
        this.path = path;
    }

    /**
     * Package-private so the builder can attach the file path after construction; reload reads
     * from this path.
     */
    void path(Path path) {
        this.path = path;
    }

    @Override
    public void setComment(String key, String comment) {
        // The true and false flags mark the event as fired before and after the layout changes, so
        // listeners see both sides of the update.
        fireEvent(ConfigurationEvents.SET_COMMENT, key, comment, true);
        getLayout().setComment(key, comment);
        fireEvent(ConfigurationEvents.SET_COMMENT, key, comment, false);
    }

    @Override
    public Optional<String> getComment(String key) {
        return Optional.ofNullable(getLayout().getCanonicalComment(key, false));
    }

    @Override
    public void write(Writer out) {
        try {
            super.write(out);
        } catch (Throwable e) {
            throw new PropertiesException("Failed to write properties", e);
        }
    }

    @Override
    public void read(Reader in) {
        try {
            fireEvent(ConfigurationEvents.READ, null, null, true);

            // Existing keys are removed first, so a key missing from the new input does not
            // survive the read.
            clear();

            super.read(in);

            fireEvent(ConfigurationEvents.READ, null, null, false);
        } catch (Throwable e) {
            throw new PropertiesException("Failed to read properties", e);
        }
    }

    @Override
    public void reload() {
        // With no path, or no file at that path, the current content is left untouched and no
        // error is raised.
        if (path == null || Files.notExists(path)) {
            return;
        }

        Path copy = null;
        try {
            // Parsing works on a snapshot copy whose temporary name ends with the source file's
            // name, so the source file is only opened for the copy itself.
            copy = Files.createTempFile("copy", path.getFileName().toString());

            Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);

            try (BufferedReader bufferedReader = Files.newBufferedReader(copy)) {
                read(bufferedReader);
            }
        } catch (IOException e) {
            throw new PropertiesException("Failed to reload properties", e);
        } finally {
            // Runs on success and on failure; errors while deleting the copy are swallowed.
            deleteSilently(copy);
        }
    }

    private void deleteSilently(Path path) {
        try {
            if (path != null) {
                Files.deleteIfExists(path);
            }
        } catch (IOException ignore) {
        }
    }
}
