package io.toro.properties;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.apache.commons.configuration2.PropertiesConfiguration;

/**
 * Reads each property from its own line: a line that ends in a backslash is not joined with the
 * next one.
 */
class SingleLinePropertiesReader extends PropertiesConfiguration.PropertiesReader {

    SingleLinePropertiesReader(Reader reader) {
        super(reader);
    }

    @Override
    public String readProperty() throws IOException {
        List<String> comments = getCommentLines();
        comments.clear();
        while (true) {
            String line = readLine();
            if (line == null) {
                return null;
            }
            // Blank lines are kept with the comments, so the layout can write them back.
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.charAt(0) == '#' || trimmed.charAt(0) == '!') {
                comments.add(line);
                continue;
            }
            return trimmed;
        }
    }
}
