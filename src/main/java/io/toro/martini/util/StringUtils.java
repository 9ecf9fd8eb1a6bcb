package io.toro.martini.util;

import com.google.common.base.CharMatcher;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Removes leading and trailing whitespace; null stays null.
     */
    public static String trimWhitespace(final String value) {
        return value == null ? null : CharMatcher.whitespace().trimFrom(value);
    }

}
