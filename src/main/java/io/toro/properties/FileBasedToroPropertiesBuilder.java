/*
 * Configures and creates a ToroProperties backed by one properties file through
 * commons-configuration's reloading file builder. The fluent calls only record choices: a
 * read-only strategy, auto-save and a ReloadStrategy. build() turns those choices into file
 * parameters, obtains the FileBasedToroProperties, hands it its path, and then wraps it, first in
 * whatever the reload strategy returns and then, if read-only, in ReadOnlyToroProperties as the
 * outermost layer. readOnly, blacklist and whitelist share one field, so the last of them called
 * decides the strategy.
 */
package io.toro.properties;

import io.toro.properties.reload.ReloadStrategy;

import java.nio.file.Path;
import java.util.Set;

import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.FileBasedBuilderParameters;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.configuration2.sync.ReadWriteSynchronizer;

public final class FileBasedToroPropertiesBuilder<T extends FileBasedToroProperties>
        extends ReloadingFileBasedConfigurationBuilder<T> {
    private final Path file;
    private ReloadStrategy reloadStrategy;
    private ReadOnlyToroProperties.Strategy readOnlyStrategy;

    FileBasedToroPropertiesBuilder(Path file, Class<? extends T> clazz) {
        // The true argument lets initialization fail softly, so a missing file yields an empty
        // configuration instead of an exception.
        super(clazz, null, true);
        if (file == null) {
            throw new IllegalArgumentException("file is null");
        }

        this.file = file;
    }

    public FileBasedToroPropertiesBuilder<T> readOnly() {
        readOnlyStrategy = ReadOnlyToroProperties.Strategy.restrictsAll();
        return this;
    }

    public FileBasedToroPropertiesBuilder<T> blacklist(Set<String> properties) {
        readOnlyStrategy = ReadOnlyToroProperties.Strategy.blacklists(properties);
        return this;
    }

    public FileBasedToroPropertiesBuilder<T> whitelist(Set<String> properties) {
        readOnlyStrategy = ReadOnlyToroProperties.Strategy.whitelists(properties);
        return this;
    }

    public FileBasedToroPropertiesBuilder<T> autoSave() {
        setAutoSave(true);
        return this;
    }

    public FileBasedToroPropertiesBuilder<T> autoReload(ReloadStrategy strategy) {
        this.reloadStrategy = strategy;
        return this;
    }

    /**
     * Auto-reload is on exactly when a strategy was given; autoReload(null) turns it off again.
     */
    public boolean isAutoReload() {
        return reloadStrategy != null;
    }

    public boolean isReadOnly() {
        return readOnlyStrategy != null;
    }

    public ToroProperties build() {
        FileBasedBuilderParameters parameters = new Parameters().fileBased().setFile(file.toFile());

        if (!isReadOnly()) {
            // Only writable instances get a read/write lock; read-only ones keep the builder's
            // default synchronizer.
            parameters.setSynchronizer(new ReadWriteSynchronizer());
        }

        if (isAutoReload()) {
            // A zero delay means every reloading check looks at the file instead of waiting out an
            // interval.
            parameters.setReloadingRefreshDelay(0L);
        }

        addParameters(parameters.getParameters());

        try {
            FileBasedToroProperties fileBasedProperties = getConfiguration();
            // Gives the configuration its path so its own reload() can re-read the file.
            fileBasedProperties.path(file);

            ToroProperties integrateProperties = fileBasedProperties;

            if (isAutoReload()) {
                integrateProperties = reloadStrategy.register(this, integrateProperties, getReloadingController());
            }

            if (isAutoSave()) {
                getFileHandler().addFileHandlerListener(new ReinitializingFileHandlerListener());
            }

            if (isReadOnly()) {
                // Applied last so the write restrictions sit outside the reload wrapper.
                integrateProperties = new ReadOnlyToroProperties(integrateProperties, readOnlyStrategy);
            }

            return integrateProperties;
        } catch (ConfigurationException e) {
            throw new PropertiesException(e);
        }
    }

    /**
     * After the file handler reports that a file was created, re-initializes the handler on the
     * first later save, and only once; a new creation clears the flag so the next save does it
     * again.
     */
    private class ReinitializingFileHandlerListener extends ExtendedFileHandlerListenerAdapter {
        private boolean created = false;
        private boolean initialized = false;

        @Override
        public void saved(FileHandler handler) {
            if (created && !initialized) {
                try {
                    initFileHandler(handler);
                    initialized = true;
                } catch (ConfigurationException e) {
                    // The listener callback cannot throw checked exceptions, so the failure is
                    // rethrown unchecked.
                    throw new RuntimeException("Failed to reinitialize properties file handler", e);
                }
            }
        }

        @Override
        public void created(FileHandler handler) {
            created = true;
            initialized = false;
        }
    }
}
