/*
 * Exercises file-backed ToroProperties built through ToroPropertiesBuilders. It covers parsing
 * values with their comments and writing the same text back, and auto-saving to a file that does
 * not exist yet. It also covers the read-only, whitelist and blacklist restrictions, and reloading
 * after the file changes on disk.
 */
package io.toro.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Lists;

import io.toro.properties.reload.PeriodicReloadStrategy;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileBasedToroPropertiesTest {

    /**
     * JUnit injects a new empty folder for each test method, so files never carry over between
     * tests.
     */
    @TempDir
    Path dir;

    @Test
    void readsValuesCommentsHeaderAndFooterAndWritesThemBack() throws Exception {
        Path file = dir.resolve("app.properties");
        // The header, blank lines and footer must survive the round trip byte for byte. Only the
        // comment directly above port becomes its comment, not the header across the blank line.
        String text = "# header\n\n# the port\nport = 8080\nhosts = a,b\n\n# footer\n";
        Files.writeString(file, text);

        ToroProperties properties = ToroPropertiesBuilders.file(file).build();

        assertEquals(8080, properties.getInt("port"));
        // The comma splits the value into a list of two strings.
        assertEquals(List.of("a", "b"), properties.getList(String.class, "hosts"));
        assertEquals(Optional.of("the port"), properties.getComment("port"));
        StringWriter written = new StringWriter();
        properties.write(written);
        assertEquals(text, written.toString());

        // A line that ends in a backslash is not joined with the next.
        properties.read(new StringReader("dir = c:\\\nnext = 1\n"));
        // The keys are then only dir and next, so read replaces the earlier port and hosts rather
        // than adding to them.
        assertEquals(1, properties.getInt("next"));
        assertEquals(List.of("dir", "next"), Lists.newArrayList(properties.getKeys()));
    }

    @Test
    void autoSaveWritesChangesAndCreatesAMissingFile() throws Exception {
        Path file = dir.resolve("new.properties");
        // The file does not exist yet. With autoSave, the changes are expected to create it and to
        // hold both values afterwards.
        ToroProperties properties = ToroPropertiesBuilders.file(file).autoSave().build();

        properties.setProperty("name", "orders");
        properties.setProperty("size", 3);

        String saved = Files.readString(file);
        // The saved text is passed as the failure message, so a failed check shows what was
        // written.
        assertTrue(saved.contains("name = orders") && saved.contains("size = 3"), saved);
    }

    @Test
    void restrictionsRefuseWhatTheyCoverAndReadAlways() throws Exception {
        Path file = dir.resolve("r.properties");
        Files.writeString(file, "a = 1\nb = 2\n");

        ToroProperties readOnly = ToroPropertiesBuilders.file(file).readOnly().build();
        assertEquals("1", readOnly.getString("a"));
        assertThrows(AccessDeniedException.class, () -> readOnly.setProperty("a", "9"));
        // Clearing counts as a change, so read-only refuses it as well.
        assertThrows(AccessDeniedException.class, readOnly::clear);

        // A whitelist leaves only the listed key writable: a may change, while setting a comment
        // on b is refused.
        ToroProperties whitelisted = ToroPropertiesBuilders.file(file).whitelist(Set.of("a")).build();
        whitelisted.setProperty("a", "9");
        assertEquals("9", whitelisted.getString("a"));
        assertThrows(AccessDeniedException.class, () -> whitelisted.setComment("b", "no"));

        // A blacklist only blocks the listed key, so the new key c is accepted while clearing a is
        // refused.
        ToroProperties blacklisted = ToroPropertiesBuilders.file(file).blacklist(Set.of("a")).build();
        blacklisted.addProperty("c", "3");
        assertThrows(AccessDeniedException.class, () -> blacklisted.clearProperty("a"));
        // A read is refused too, even one that names only c.
        assertThrows(AccessDeniedException.class, () -> blacklisted.read(new StringReader("c = 4")));
        assertEquals("2", blacklisted.getString("b"));
    }

    @Test
    void autoReloadShowsAnEditOfTheFile() throws Exception {
        Path file = dir.resolve("reload.properties");
        Files.writeString(file, "mode = a\n");
        ToroProperties properties = ToroPropertiesBuilders.file(file)
                .autoReload(new PeriodicReloadStrategy(50, TimeUnit.MILLISECONDS))
                .build();
        assertEquals("a", properties.getString("mode"));

        Files.writeString(file, "mode = b\n");
        // Pushes the modification time five seconds ahead so it clearly differs from the first
        // write's, even where the file system keeps coarse timestamps.
        Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 5000));

        // Polls at the 50 ms reload period for up to five seconds, then asserts once more so a
        // timeout fails with the stale value.
        long deadline = System.currentTimeMillis() + 5000;
        while (!"b".equals(properties.getString("mode")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("b", properties.getString("mode"));
    }
}
