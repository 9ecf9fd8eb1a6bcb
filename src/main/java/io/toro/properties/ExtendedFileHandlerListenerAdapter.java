package io.toro.properties;

import java.io.File;

import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.configuration2.io.FileHandlerListenerAdapter;

/**
 * A file handler listener that is also told when a save creates the file that was missing:
 * {@link #created(FileHandler)} is called before that save's {@link #saved(FileHandler)}.
 */
public class ExtendedFileHandlerListenerAdapter extends FileHandlerListenerAdapter {

    @Override
    public void saving(FileHandler handler) {
        File file = handler.getFile();
        if (file != null && !file.exists()) {
            created(handler);
        }
    }

    public void created(FileHandler handler) {
    }
}
