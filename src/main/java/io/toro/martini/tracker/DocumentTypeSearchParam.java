package io.toro.martini.tracker;

import javax.annotation.Nullable;

/**
 * Which document types to list: those whose name contains the given text, or all for null.
 */
public final class DocumentTypeSearchParam {

    private final String name;

    private DocumentTypeSearchParam(String name) {
        this.name = name;
    }

    public static DocumentTypeSearchParam create(@Nullable String name) {
        return new DocumentTypeSearchParam(name);
    }

    @Nullable
    public String name() {
        return name;
    }
}
