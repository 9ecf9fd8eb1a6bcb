package io.toro.properties.reload;

import io.toro.properties.FileBasedToroPropertiesBuilder;
import io.toro.properties.ToroProperties;

import org.apache.commons.configuration2.reloading.ReloadingController;

/**
 * How file-based properties follow edits of their file.
 */
public interface ReloadStrategy {

    /**
     * Starts following the file and gives the properties to hand out in place of the given ones.
     */
    ToroProperties register(FileBasedToroPropertiesBuilder<?> builder, ToroProperties properties,
                            ReloadingController reloadingController);
}
