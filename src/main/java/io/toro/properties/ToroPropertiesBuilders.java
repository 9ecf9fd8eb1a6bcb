package io.toro.properties;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Where properties are built: from a file, or as a chain of layers.
 */
public final class ToroPropertiesBuilders {

    private ToroPropertiesBuilders() {
    }

    public static FileBasedToroPropertiesBuilder<FileBasedToroProperties> file(Path path) {
        return new FileBasedToroPropertiesBuilder<>(path, FileBasedToroProperties.class);
    }

    public static ChainBuilder chain() {
        return new ChainBuilder();
    }

    /**
     * Layers are asked in the order they are added; the mutator, which takes the writes, is asked
     * before them all.
     */
    public static final class ChainBuilder {

        private final List<ToroProperties> layers = new ArrayList<>();
        private ToroProperties mutator;

        private ChainBuilder() {
        }

        public ChainBuilder next(ToroProperties properties) {
            layers.add(Objects.requireNonNull(properties, "null properties"));
            return this;
        }

        public ChainBuilder next(ToroProperties... properties) {
            return next(Arrays.asList(properties));
        }

        public ChainBuilder next(List<ToroProperties> properties) {
            properties.forEach(this::next);
            return this;
        }

        /**
         * Without one, writes to the chain are dropped.
         */
        public ChainBuilder mutator(ToroProperties mutator) {
            this.mutator = mutator;
            return this;
        }

        public ToroPropertiesChain build() {
            ToroPropertiesChain chain = new ToroPropertiesChain();
            layers.forEach(chain::addConfiguration);
            // Added first and as the in-memory configuration, so it stands at index 0.
            chain.addConfigurationFirst(mutator == null ? new NoOpToroProperties() : mutator, true);
            return chain;
        }
    }
}
