package io.toro.martini.ipackage.fs;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.util.stream.Stream;

/**
 * The files of packages, each addressed by its package name and a path relative to the package.
 */
public interface PackageFileSystem {

    PackagePath resolvePath(String packageName, String relativePath, String... more);

    /**
     * The given path and everything below it, to at most maxDepth levels.
     */
    Stream<PackagePath> walk(PackagePath packagePath, int maxDepth, FileVisitOption... options) throws IOException;

}
