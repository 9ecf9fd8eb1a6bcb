/*
 * Checks that a package file system rooted at a temporary folder writes a file under its package
 * path, appends to it with PathOption.APPEND and walks the package back as PackagePath values. The
 * walk of the orders package is expected to give four entries. The first has no relative path, and
 * the last is the written file, whose relative path leaves out the package name. Writing to the
 * code folder and resolving an empty package name must both throw IllegalArgumentException.
 */
package io.toro.martini.ipackage.fs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemporaryPackageFileSystemTest {

    @Test
    void writesAFileAndWalksItBackWithItsPackageAndRelativePath(@TempDir Path root) throws Exception {
        TemporaryPackageFileSystem fs = new TemporaryPackageFileSystem(root);
        PackagePath file = fs.resolvePath("orders", "code", "api", "Create.gloop");

        file.write(new ByteArrayInputStream("service".getBytes(StandardCharsets.UTF_8)));

        assertEquals("service", Files.readString(root.resolve("orders/code/api/Create.gloop")));
        file.write(new ByteArrayInputStream(" more".getBytes(StandardCharsets.UTF_8)), PathOption.APPEND);
        assertEquals("service more", Files.readString(root.resolve("orders/code/api/Create.gloop")));
        // With Integer.MAX_VALUE as the depth, the walk reaches every level: the package folder,
        // code, api and the file, so index 3 is the file.
        List<PackagePath> walked = fs.walk(fs.resolvePath("orders", null), Integer.MAX_VALUE)
                .collect(Collectors.toList());
        assertEquals(4, walked.size());
        assertEquals(file, walked.get(3));
        assertEquals("orders", walked.get(3).getPackageName());
        assertEquals(Optional.of("code/api/Create.gloop"), walked.get(3).getRelativePath());
        assertEquals(Optional.empty(), walked.get(0).getRelativePath());

        assertThrows(IllegalArgumentException.class, () -> fs.resolvePath("orders", "code").write(
                new ByteArrayInputStream(new byte[0])));
        assertThrows(IllegalArgumentException.class, () -> fs.resolvePath("", "code"));
    }
}
