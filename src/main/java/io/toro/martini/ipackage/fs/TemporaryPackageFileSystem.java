/*
 * Maps package-relative virtual paths onto a directory on disk and hands them out as
 * TemporaryPackagePath objects. A virtual path starts with the package name, followed by the
 * relative path segments, and its physical file sits at the same segments under physicalRoot.
 * resolvePath builds the virtual path from its parts. walk lists physical entries and turns them
 * back into virtual paths by stripping the root prefix. close closes the underlying file system
 * where that provider supports it.
 */
package io.toro.martini.ipackage.fs;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A file system of {@link TemporaryPackagePath}s.
 */
public final class TemporaryPackageFileSystem implements PackageFileSystem, PackagePathFactory, AutoCloseable {

    /**
     * Directory that every virtual path is resolved under; by default it is the java.io.tmpdir
     * system property plus this class's simple name.
     */
    private final Path physicalRoot;

    private final FileSystem fileSystem; // virtual paths are based on this

    public TemporaryPackageFileSystem() {
        this(FileSystems.getDefault());
    }

    public TemporaryPackageFileSystem(final FileSystem fileSystem) {
        this.fileSystem = Objects.requireNonNull(fileSystem, "null fileSystem");
        // With the default file system the root becomes e.g. <tmpdir>/TemporaryPackageFileSystem.
        // File.deleteOnExit can only remove a directory that is empty at exit, and toFile is
        // unsupported for non-default providers, hence the ignored exception.
        this.physicalRoot = fileSystem.getPath(System.getProperty("java.io.tmpdir"),
                getClass().getSimpleName());
        try {
            this.physicalRoot.toFile().deleteOnExit();
        }
        catch (UnsupportedOperationException ignored) {
        }
    }

    /**
     * Registers no deleteOnExit and takes the file system from the root itself, so virtual and
     * physical paths share one provider.
     */
    public TemporaryPackageFileSystem(final Path physicalRoot) {
        this.fileSystem = physicalRoot.getFileSystem();
        this.physicalRoot = physicalRoot;
    }

    @Override
    public PackagePath resolvePath(
            final String packageName,
            final String relativePath, final String... more) {
        if (packageName == null || packageName.isEmpty()) {
            throw new IllegalArgumentException("empty packageName");
        }
        final Path virtualPath = getVirtualPath(packageName, relativePath, more);
        return new TemporaryPackagePath(physicalRoot, virtualPath);
    }

    @Override
    public PackagePath resolvePath(String packageName, PackageFileSystem fileSystem,
                                   String relativePath, String... more) {
        // Unlike the first overload, this passes the caller's PackageFileSystem into the new path
        // instead of letting the path create a fresh TemporaryPackageFileSystem, and it does not
        // check packageName.
        final Path virtualPath = getVirtualPath(packageName, relativePath, more);
        return new TemporaryPackagePath(physicalRoot, virtualPath, fileSystem);
    }

    private Path getVirtualPath(final String packageName, final String relativePath, final String... more) {
        // Example: ("pkg", "code", "a", "b.txt") gives pkg/code/a/b.txt; a null or empty
        // relativePath yields just "pkg" and the extra segments are ignored.
        Path virtualPath = fileSystem.getPath(packageName);
        if (relativePath != null && !relativePath.isEmpty()) {
            virtualPath = virtualPath.resolve(relativePath);
            for (final String segment : more) {
                virtualPath = virtualPath.resolve(segment);
            }
        }
        return virtualPath;
    }

    @Override
    public Stream<PackagePath> walk(final PackagePath packagePath,
                                    final int maxDepth, final FileVisitOption... options) throws IOException {
        // Each physical entry loses the root prefix plus one separator character, e.g.
        // <root>/pkg/a.txt becomes pkg/a.txt, which is parsed again with the virtual file system.
        // The stream from Files.walk holds open directory handles, so callers should close it.
        return Files.walk(packagePath.toPath(), maxDepth, options)
                .map(it -> it.toString()
                        .substring(physicalRoot.toString().length() + 1))
                .map(it -> fileSystem.getPath(it))
                .map(it -> new TemporaryPackagePath(physicalRoot, it));
    }

    @Override
    public void close() throws Exception {
        try {
            // The default file system throws UnsupportedOperationException on close, and that is
            // swallowed here.
            this.fileSystem.close();
        }
        catch (final UnsupportedOperationException ignored) {

        }
    }
}
