package io.toro.martini.ipackage.fs;

/**
 * Options for writing a package path; each is named after the StandardOpenOption it stands for.
 */
public enum PathOption {
    APPEND,
    SYNC
}
