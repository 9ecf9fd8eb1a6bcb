/*
 * Checks how HttpFilterEndpoint converts to and from a string property map, how its builder
 * validates, and the defaults of Endpoint.Payload. An endpoint built from typed values writes its
 * filter order, filter type and URL patterns as properties. A second builder fed those properties
 * must produce an equal endpoint with the same hash code.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class HttpFilterEndpointTest {

  @Test
  void anEndpointWrittenToItsPropertiesReadsBackEqual() {
    HttpFilterEndpoint endpoint = HttpFilterEndpoint.builder()
        .name("audit")
        .service("audit.Log.record")
        .filterOrder(FilterOrder.BEFORE)
        .filter(UrlPatternFilter.of("/api/*", "/admin/*"))
        .runAs("admin")
        .track(true)
        .build();

    Map<String, String> properties = endpoint.properties();
    // Enum values are written as lowercase, hyphenated keys: BEFORE as "before", URL_PATTERN as
    // "url-pattern".
    assertEquals("before", properties.get("filterOrder"));
    assertEquals("url-pattern", properties.get("filterType"));
    // The patterns are joined with commas in the order given, without spaces.
    assertEquals("/api/*,/admin/*", properties.get("urlPatterns"));

    // properties() takes the place of setting filterOrder and filter directly, and the filter type
    // is recovered from the "filterType" key.
    HttpFilterEndpoint read = HttpFilterEndpoint.builder()
        .name("audit")
        .service("audit.Log.record")
        .properties(properties)
        .build();
    assertEquals(endpoint, read);
    assertEquals(endpoint.hashCode(), read.hashCode());
    assertEquals(FilterType.URL_PATTERN, read.filterType());
  }

  @Test
  void buildRefusesAMissingOrderFilterOrName() {
    // A missing order gives IllegalArgumentException with its own message, while a missing filter,
    // name or service gives IllegalStateException.
    IllegalArgumentException noOrder = assertThrows(IllegalArgumentException.class, () -> HttpFilterEndpoint.builder()
        .name("audit").service("s").filter(UrlPatternFilter.of("/*")).build());
    assertEquals("Must specify filter order", noOrder.getMessage());
    // No filter was set, so build refuses.
    assertThrows(IllegalStateException.class, () -> HttpFilterEndpoint.builder()
        .name("audit").service("s").filterOrder(FilterOrder.AFTER).build());
    IllegalStateException noName = assertThrows(IllegalStateException.class, () -> HttpFilterEndpoint.builder()
        .filterOrder(FilterOrder.AFTER).filter(UrlPatternFilter.of("/*")).build());
    // Both name and service are missing, and the message lists them together.
    assertEquals("Missing required properties: name service", noName.getMessage());
    // The call to properties() itself is refused, before any build: "ip-range" is not accepted as
    // a filter type.
    assertThrows(IllegalArgumentException.class, () -> HttpFilterEndpoint.builder()
        .properties(Map.of("filterType", "ip-range")));
  }

  @Test
  void payloadDefaultsToDisabledWithNoPropertiesAndRequiresItsValues() {
    Endpoint.Payload payload = Endpoint.Payload.builder()
        .packageName("core").name("audit").type(Endpoint.Type.HTTP_FILTER).service("s").build();
    // With enabled and properties unset, the payload is disabled and has an empty property map.
    assertFalse(payload.enabled());
    assertTrue(payload.properties().isEmpty());
    assertEquals(payload, payload.toBuilder().build());

    IllegalStateException missing = assertThrows(IllegalStateException.class,
        () -> Endpoint.Payload.builder().name("audit").build());
    // Only name was given, so the other three required properties are named.
    assertEquals("Missing required properties: packageName type service", missing.getMessage());
  }
}
