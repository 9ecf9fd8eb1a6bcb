/*
 * Represents one file or directory of a package as a virtual path whose first segment is the
 * package name, backed by a physical location under a root directory. toPath joins the virtual
 * segments onto the root, and the directory and write operations act on that physical path. Files
 * that are written are registered for deletion when the JVM exits normally. Equality and hashing
 * depend on the virtual path alone.
 */
package io.toro.martini.ipackage.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileAttribute;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * A {@link PackagePath} that points to a temporary package.
 */
public final class TemporaryPackagePath extends PackagePath {

    private final Path physicalRoot;

    /**
     * The first name element is the package name; the remaining elements form the package-relative
     * path.
     */
    private final Path virtualPath;

    private final String packageName;

    private final PackageFileSystem packageFs;

    /**
     * Separator of the virtual path's file system, used when the relative segments are joined into
     * a string.
     */
    private final String separator;

    public TemporaryPackagePath(final Path physicalRoot,
                                final Path virtualPath) {
        // Each path built this way gets its own TemporaryPackageFileSystem rooted at the same
        // directory.
        this(physicalRoot, virtualPath,
                new TemporaryPackageFileSystem(physicalRoot));
    }

    TemporaryPackagePath(final Path physicalRoot, final Path virtualPath,
                                final PackageFileSystem packageFs) {
        this.physicalRoot = Objects.requireNonNull(physicalRoot, "null physicalRoot");
        this.virtualPath = Objects.requireNonNull(virtualPath, "null virtualPath");
        try {
            // getName(0) throws IllegalArgumentException for a path with no name elements, such as
            // an empty path or a bare root, and that is rethrown with a clearer message.
            this.packageName = virtualPath.getName(0).toString(); // package name is always at index 0
        }
        catch (final IllegalArgumentException ex) {
            throw new IllegalArgumentException("Expecting the first segment to be the package name, but got: "
                    + virtualPath);
        }
        this.packageFs = Objects.requireNonNull(packageFs, "null packageFs");
        this.separator = virtualPath.getFileSystem().getSeparator();
    }

    @Override
    public PackageFileSystem getFileSystem() {
        return this.packageFs;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public Optional<String> getRelativePath() {
        // For pkg/a/b this skips pkg and builds "a/" and then "a/b/", which ends as "a/b"; a path
        // holding only the package name yields an empty Optional.
        int i = 0;
        final StringBuilder relativePath = new StringBuilder();
        for (final Path path : this.virtualPath) {
            if (i++ == 0) continue; // skip package name
            relativePath.append(path).append(this.separator);
        }
        final int len = relativePath.length();
        if (len <= 0) {
            return Optional.empty();
        }
        // delete trailing separator
        relativePath.deleteCharAt(len - 1);
        return Optional.of(relativePath.toString());
    }

    @Override
    public Path toPath() {
        Path realPath = physicalRoot;
        for (final Path path : virtualPath) {
            // Each segment is resolved as a string, so the virtual path may come from a different
            // provider than the root; resolving a Path from another provider directly would throw
            // ProviderMismatchException. Example: root /tmp/X and pkg/a.txt give /tmp/X/pkg/a.txt.
            realPath = realPath.resolve(path.toString());
        }
        return realPath;
    }

    @Override
    public <A> Optional<A> getAttribute(final Class<A> attribute) {
        // TODO: implement
        return Optional.empty();
    }

    @Override
    public PackagePath createAsDirectory(final FileAttribute<?>... attrs) throws IOException {
        // Missing parent directories are created too, and an existing directory is not an error;
        // returns this for chaining.
        Files.createDirectories(toPath(), attrs);
        return this;
    }

    @Override
    public PackagePath write(InputStream inputStream, PathOption... options) throws IOException {
        final Path dest = toPath();
        // An existing directory at the target is never replaced by a file.
        if (Files.isDirectory(dest)) {
            throw new IllegalArgumentException("This is a directory");
        }
        // Parents are created first, so writing pkg/a/b.txt works even when pkg/a does not exist
        // yet.
        Files.createDirectories(dest.getParent());
        final Set<StandardOpenOption> opts = new HashSet<>();
        opts.add(StandardOpenOption.CREATE);
        opts.add(StandardOpenOption.TRUNCATE_EXISTING);
        // Options are matched by their toString name against StandardOpenOption, so only
        // PathOption values whose names match take effect.
        for (final PathOption option : options) {
            try {
                opts.add(StandardOpenOption.valueOf(option.toString()));
            }
            catch (IllegalArgumentException ignored) { // ignore unsupported options

            }
        }
        // Files.newOutputStream rejects APPEND combined with TRUNCATE_EXISTING by throwing
        // IllegalArgumentException.
        if (opts.contains(StandardOpenOption.APPEND)) {
            opts.remove(StandardOpenOption.TRUNCATE_EXISTING); // the two can't be combined
        }
        // Overwrites an existing file unless APPEND is given. The input stream is read to its end
        // but not closed; the caller keeps ownership of it.
        try (OutputStream out = Files.newOutputStream(dest, opts.toArray(new OpenOption[0]))) {
            inputStream.transferTo(out);
        }
        try {
            // The file is registered after each write; providers that cannot convert to a File
            // skip the registration.
            dest.toFile().deleteOnExit();
        }
        catch (UnsupportedOperationException ignored) { // ignored if applicable
        }
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final TemporaryPackagePath that = (TemporaryPackagePath) o;
        // physicalRoot and the package file system are ignored, so paths with the same virtual
        // segments under different roots compare equal; hashCode uses the same field to stay
        // consistent.
        return virtualPath.equals(that.virtualPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(virtualPath);
    }
}
