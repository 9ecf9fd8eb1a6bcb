/*
 * Checks ToroPropertiesChain built from FileBasedToroProperties layers. Reads come from the first
 * layer that has the key, and changes go only to the mutator layer; a chain without a mutator
 * drops them. Reading text into the chain keeps in the mutator only what differs from the layers,
 * and writing merges all layers into one text.
 */
package io.toro.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ToroPropertiesChainTest {

    /**
     * Loads a layer from text through read, so the tests need no files.
     */
    private static FileBasedToroProperties properties(String text) {
        FileBasedToroProperties properties = new FileBasedToroProperties();
        properties.read(new StringReader(text));
        return properties;
    }

    @Test
    void answersFromTheEarliestLayerAndWritesToTheMutator() {
        FileBasedToroProperties user = properties("");
        FileBasedToroProperties site = properties("# site port\nport = 8081\n");
        FileBasedToroProperties defaults = properties("# default port\nport = 8080\nhost = localhost\n");
        // Site comes before defaults, with user as the mutator. So port resolves to 8081 with the
        // site's comment, while host falls through to defaults.
        ToroPropertiesChain chain = ToroPropertiesBuilders.chain().next(site, defaults).mutator(user).build();

        assertEquals(8081, chain.getInt("port"));
        assertEquals("localhost", chain.getString("host"));
        assertEquals(Optional.of("site port"), chain.getComment("port"));

        chain.setProperty("host", "example.com");
        assertEquals("example.com", chain.getString("host"));
        assertEquals("example.com", user.getString("host"));
        assertEquals("localhost", defaults.getString("host"));

        ToroPropertiesChain readOnly = ToroPropertiesBuilders.chain().next(defaults).build();
        // With no mutator the change is ignored without an exception, and the defaults stay as
        // they were.
        readOnly.setProperty("host", "dropped");
        assertEquals("localhost", readOnly.getString("host"));
    }

    @Test
    void readKeepsOnlyTheOverridesInTheMutatorAndDropsGeneratedComments() {
        FileBasedToroProperties user = properties("");
        FileBasedToroProperties defaults = properties("# default port\nport = 8080\nhost = localhost\n");
        ToroPropertiesChain chain = ToroPropertiesBuilders.chain().next(defaults).mutator(user).build();

        // Each comment after a "### generated" line is dropped, and port = 8080 equals the default
        // so it is not stored. The changed host with its comment "mine" and the new key extra are
        // stored.
        chain.read(new StringReader("### generated\n# default port\nport = 8080\n### generated\n# mine\nhost = example.com\nextra = 1\n"));

        assertNull(user.getProperty("port"));
        assertFalse(user.getComment("port").isPresent());
        assertEquals("example.com", user.getString("host"));
        assertEquals(Optional.of("mine"), user.getComment("host"));
        assertEquals("1", user.getString("extra"));
        assertEquals(8080, chain.getInt("port"));
    }

    @Test
    void writeMergesTheLayersWithTheirComments() {
        FileBasedToroProperties user = properties("# mine\nhost = example.com\n");
        FileBasedToroProperties defaults = properties("# all defaults\n\n# default port\nport = 8080\nhost = localhost\n");
        ToroPropertiesChain chain = ToroPropertiesBuilders.chain().next(defaults).mutator(user).build();

        StringWriter written = new StringWriter();
        chain.write(written);

        // The defaults' header comes first, then the mutator's host with its comment, then port
        // from defaults; host = localhost is left out because the mutator overrides it.
        assertEquals("# all defaults\n\n# mine\nhost = example.com\n# default port\nport = 8080\n", written.toString());
    }
}
