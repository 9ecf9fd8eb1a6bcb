package io.toro.martini.ipackage.fs;

/**
 * Makes package paths that belong to a given package file system.
 */
public interface PackagePathFactory {

    PackagePath resolvePath(String packageName, PackageFileSystem fileSystem, String relativePath, String... more);

}
