package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stand-in for the platform's tracker. Documents are loaded at start from the JSON file named by
 * {@code stub.tracker.documents} (default stubs/data/tracker-documents.json), each state with its
 * content; document types are kept in memory, starting with those of the documents. Dates are in
 * UTC.
 */
final class TrackerStub {

  private final ObjectMapper mapper = new ObjectMapper();
  private final Map<String, ObjectNode> types = new ConcurrentHashMap<>();
  private final Map<String, ObjectNode> documents = new ConcurrentHashMap<>();
  private final AtomicBoolean geoIp = new AtomicBoolean();

  TrackerStub() throws IOException {
    Path file = Path.of(System.getProperty("stub.tracker.documents", "stubs/data/tracker-documents.json"));
    for (JsonNode document : mapper.readTree(file.toFile())) {
      documents.put(document.get("internalId").asText(), (ObjectNode) document);
      types.put(document.get("documentType").get("id").asText(), (ObjectNode) document.get("documentType"));
    }
  }

  void register(PlatformStub stub) {
    stub.route("GET", "/esbapi/tracker/documentTypes", request -> {
      String name = request.query().getOrDefault("name", "").toLowerCase(Locale.ROOT);
      List<JsonNode> matching = types.values().stream()
          .filter(type -> type.get("name").asText().toLowerCase(Locale.ROOT).contains(name))
          .sorted((a, b) -> a.get("name").asText().compareTo(b.get("name").asText()))
          .collect(Collectors.toList());
      return json(page(request, matching));
    });
    stub.route("GET", "/esbapi/tracker/documentTypes/([^/]+)", request -> {
      ObjectNode type = types.get(request.path().group(1));
      return type == null ? PlatformStub.Reply.text(404, "no document type") : json(type);
    });
    stub.route("POST", "/esbapi/tracker/documentTypes", request -> {
      ObjectNode type = (ObjectNode) mapper.readTree(request.body());
      if (!type.hasNonNull("name")) {
        return PlatformStub.Reply.text(400, "a document type needs a name");
      }
      if (!type.hasNonNull("id")) {
        type.put("id", UUID.randomUUID().toString());
      }
      types.put(type.get("id").asText(), type);
      return json(type);
    });
    stub.route("DELETE", "/esbapi/tracker/documentTypes/([^/]+)", request ->
        types.remove(request.path().group(1)) == null ? PlatformStub.Reply.text(404, "no document type")
            : PlatformStub.Reply.text(200, ""));
    stub.route("GET", "/esbapi/tracker/documents", request -> {
      List<ObjectNode> matching = documents.values().stream().filter(document -> matches(request, document))
          .sorted((a, b) -> a.get("internalId").asText().compareTo(b.get("internalId").asText()))
          .collect(Collectors.toList());
      ObjectNode facets = mapper.createObjectNode();
      facet(facets, "documentType", matching, document -> document.get("documentType").get("name").asText());
      facet(facets, "sender", matching, document -> document.path("sender").asText(null));
      facet(facets, "receiver", matching, document -> document.path("receiver").asText(null));
      facet(facets, "state", matching, TrackerStub::lastState);
      facet(facets, "userName", matching, document -> document.path("userName").asText(null));
      List<JsonNode> partial = matching.stream().map(document -> {
        ObjectNode copy = document.deepCopy();
        copy.remove(List.of("states", "logs", "properties"));
        return copy;
      }).collect(Collectors.toList());
      ObjectNode body = mapper.createObjectNode();
      body.set("documents", page(request, partial));
      body.set("facets", facets);
      return json(body);
    });
    stub.route("GET", "/esbapi/tracker/documents/([^/]+)", request -> {
      ObjectNode document = documents.get(request.path().group(1));
      return document == null ? PlatformStub.Reply.text(404, "no document") : json(withoutContent(document));
    });
    stub.route("GET", "/esbapi/tracker/documents/([^/]+)/states/([^/]+)/content", request -> {
      JsonNode state = state(request);
      return state == null ? PlatformStub.Reply.text(404, "no state")
          : new PlatformStub.Reply(200, "application/octet-stream",
              state.path("content").asText("").getBytes(StandardCharsets.UTF_8));
    });
    stub.route("POST", "/esbapi/tracker/documents/([^/]+)/states/([^/]+)/resubmit", request -> {
      JsonNode state = state(request);
      if (state == null) {
        return PlatformStub.Reply.text(404, "no state");
      }
      ObjectNode document = documents.get(request.path().group(1));
      synchronized (document) {
        ArrayNode states = (ArrayNode) document.get("states");
        states.addObject()
            .put("id", "s" + (states.size() + 1))
            .put("name", "resubmitted")
            .put("date", System.currentTimeMillis())
            .put("content", state.path("content").asText(""));
      }
      return json(withoutContent(document));
    });
    stub.route("GET", "/esbapi/tracker/geoip", request ->
        json(mapper.createObjectNode().put("initialized", geoIp.get())));
    stub.route("POST", "/esbapi/tracker/geoip", request -> {
      geoIp.set(true);
      return PlatformStub.Reply.text(200, "");
    });
  }

  private JsonNode state(PlatformStub.Request request) {
    ObjectNode document = documents.get(request.path().group(1));
    if (document == null) {
      return null;
    }
    for (JsonNode state : document.get("states")) {
      if (state.get("id").asText().equals(request.path().group(2))) {
        return state;
      }
    }
    return null;
  }

  private static ObjectNode withoutContent(ObjectNode document) {
    ObjectNode copy = document.deepCopy();
    copy.get("states").forEach(state -> ((ObjectNode) state).remove("content"));
    return copy;
  }

  private static String lastState(JsonNode document) {
    JsonNode states = document.path("states");
    return states.isEmpty() ? null : states.get(states.size() - 1).get("name").asText();
  }

  private static boolean matches(PlatformStub.Request request, ObjectNode document) {
    ZonedDateTime date = Instant.ofEpochMilli(document.get("date").asLong()).atZone(ZoneOffset.UTC);
    List<String> stateNames = new ArrayList<>();
    document.path("states").forEach(state -> stateNames.add(state.get("name").asText()));
    String query = request.query().get("q");
    String startDate = request.query().get("startDate");
    String endDate = request.query().get("endDate");
    return (query == null || document.toString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
        && any(request, "internalId", document.path("internalId").asText())
        && any(request, "externalId", document.path("externalId").asText())
        && any(request, "documentTypeId", document.get("documentType").get("id").asText())
        && (request.all("stateName").isEmpty() || request.all("stateName").stream().anyMatch(stateNames::contains))
        && any(request, "senderId", document.path("sender").asText())
        && any(request, "receiverId", document.path("receiver").asText())
        && any(request, "year", Integer.toString(date.getYear()))
        && any(request, "day", Integer.toString(date.getDayOfMonth()))
        && any(request, "month", date.getMonth().getDisplayName(TextStyle.SHORT, Locale.US))
        && any(request, "username", document.path("userName").asText())
        && (startDate == null || !date.toLocalDate().isBefore(LocalDate.parse(startDate)))
        && (endDate == null || !date.toLocalDate().isAfter(LocalDate.parse(endDate)));
  }

  /** True when the filter is not given, or one of its values is the document's. */
  private static boolean any(PlatformStub.Request request, String filter, String value) {
    List<String> values = request.all(filter);
    return values.isEmpty() || values.contains(value);
  }

  private static void facet(ObjectNode facets, String field, List<ObjectNode> documents,
                            Function<ObjectNode, String> value) {
    Map<String, Long> counts = documents.stream().map(value).filter(v -> v != null)
        .collect(Collectors.groupingBy(v -> v, TreeMap::new, Collectors.counting()));
    ObjectNode counted = facets.putObject(field);
    counts.forEach(counted::put);
  }

  private ObjectNode page(PlatformStub.Request request, List<? extends JsonNode> all) {
    int page = Integer.parseInt(request.query().getOrDefault("page", "0"));
    int size = Integer.parseInt(request.query().getOrDefault("size", "25"));
    int from = Math.min(page * size, all.size());
    ObjectNode body = mapper.createObjectNode().put("page", page).put("size", size).put("totalResults", all.size());
    ArrayNode items = body.putArray("items");
    all.subList(from, Math.min(from + size, all.size())).forEach(items::add);
    return body;
  }

  private PlatformStub.Reply json(JsonNode body) throws IOException {
    return new PlatformStub.Reply(200, "application/json", mapper.writeValueAsBytes(body));
  }
}
