package com.prisafen.licensing.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.stream.Collectors;

public final class PropertiesUtils {

    private PropertiesUtils() {
    }

    /**
     * The properties in the properties file format, without the date comment that
     * {@link Properties#store} writes, so empty properties give an empty string; null gives null.
     */
    public static String toString(Properties properties) {
        if (properties == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        try {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writer.toString().lines()
                .filter(line -> !line.startsWith("#"))
                .map(line -> line + "\n")
                .collect(Collectors.joining());
    }
}
