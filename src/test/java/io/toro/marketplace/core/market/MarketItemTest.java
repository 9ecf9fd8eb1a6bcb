/*
 * Checks how MarketItem is read from and written to JSON with Jackson, and how its builder and key
 * lookups behave. The first test reads an object with only some fields, checks the defaults that
 * fill the rest, round-trips the item and checks the builder's required-property message. The
 * second maps type names and status values to enum constants, including the fallbacks for unknown
 * keys.
 */
package io.toro.marketplace.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MarketItemTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void readsFromJsonWithTheBuildersDefaultsAndWritesBack() throws Exception {
        // The tags hold a duplicate and the object carries an unknown property, yet the read must
        // still succeed.
        MarketItem item = mapper.readValue("{\"id\":\"a\",\"version\":\"1\",\"name\":\"A\",\"description\":\"d\","
                + "\"type\":\"schema\",\"tags\":[\"x\",\"x\",\"y\"],\"unknown\":1}", MarketItem.class);

        assertEquals(MarketItem.Type.API_SCHEMA, item.type());
        assertEquals(Set.of("x", "y"), Set.copyOf(item.tags()));
        // Three tags with one repeated come back as two, so duplicates are dropped on read.
        assertEquals(2, item.tags().size());
        assertEquals("", item.filename());
        assertFalse(item.downloaded());
        assertNull(item.iconUrl());
        // Writing the item and reading it back must give an equal item.
        assertEquals(item, mapper.readValue(mapper.writeValueAsString(item), MarketItem.class));
        IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> MarketItem.builder().id("a").build());
        // Only id was set, so the message names the other three required properties in this order.
        assertEquals("Missing required properties: version name description", missing.getMessage());
    }

    @Test
    void typesAndStatusesComeFromTheirKeys() throws Exception {
        assertEquals(MarketItem.Type.MARTINI_PACKAGE, MarketItem.Type.fromName("martini-package"));
        // Lookup is by the hyphenated key, not the constant's name, so the constant's own name
        // falls back to UNRECOGNIZED.
        assertEquals(MarketItem.Type.UNRECOGNIZED, MarketItem.Type.fromName("MARTINI_PACKAGE"));
        assertEquals(MarketItem.Type.UNRECOGNIZED, mapper.readValue("{\"id\":\"a\",\"version\":\"1\","
                + "\"name\":\"A\",\"description\":\"d\",\"type\":\"plugin\"}", MarketItem.class).type());
        // An unknown status value falls back to ALL.
        assertEquals(List.of(MarketItem.Status.INSTALLED, MarketItem.Status.ALL),
                List.of(MarketItem.Status.fromValue("installed"), MarketItem.Status.fromValue("other")));
    }
}
