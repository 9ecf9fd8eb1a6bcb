package io.toro.martini.ipackage.fs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Optional;

/**
 * A file or directory of a package: the package's name, then a path relative to the package.
 */
public abstract class PackagePath {

    public abstract PackageFileSystem getFileSystem();

    public abstract String getPackageName();

    /**
     * The path below the package, or empty for the package itself.
     */
    public abstract Optional<String> getRelativePath();

    /**
     * Where the file is actually kept.
     */
    public abstract Path toPath();

    public abstract <A> Optional<A> getAttribute(Class<A> attribute);

    public abstract PackagePath createAsDirectory(FileAttribute<?>... attrs) throws IOException;

    public abstract PackagePath write(InputStream inputStream, PathOption... options) throws IOException;

}
