package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the marketplace server. Items are kept in memory, loaded at start from the JSON
 * file named by {@code stub.marketplace.items} (default stubs/data/market-items.json). The token
 * endpoints accept one user, {@code stub.marketplace.user} / {@code stub.marketplace.password}
 * (default demo / demo), and issue, refresh and revoke random tokens. Uploads are stored with their
 * content, and downloads answer what was stored.
 */
final class MarketplaceStub {

  private final ObjectMapper mapper = new ObjectMapper();
  private final List<ObjectNode> items = new ArrayList<>();
  private final Map<String, byte[]> contents = new ConcurrentHashMap<>();
  private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
  private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
  private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

  MarketplaceStub() throws IOException {
    Path file = Path.of(System.getProperty("stub.marketplace.items", "stubs/data/market-items.json"));
    for (JsonNode item : mapper.readTree(file.toFile())) {
      items.add((ObjectNode) item);
      contents.put(item.get("id").asText() + ":" + item.get("version").asText(),
          ("content of " + item.get("name").asText()).getBytes(StandardCharsets.UTF_8));
    }
  }

  void register(PlatformStub stub) {
    stub.route("POST", "/oauth/token", request -> token(PlatformStub.query(new String(request.body(),
        StandardCharsets.UTF_8))));
    stub.route("POST", "/oauth/revoke", request -> {
      String token = PlatformStub.query(new String(request.body(), StandardCharsets.UTF_8)).get("token");
      accessTokens.remove(token);
      refreshTokens.remove(token);
      return PlatformStub.Reply.text(200, "");
    });
    stub.route("GET", "/api/v1/store/list/([^/]+)/([^/]+)(?:/([^/]+))?", request -> {
      if (!accessTokens.contains(request.path().group(2))) {
        return PlatformStub.Reply.text(401, "not signed in");
      }
      String status = request.path().group(3) == null ? "all" : request.path().group(3);
      Predicate<ObjectNode> filter = switch (status) {
        case "installed" -> item -> item.path("downloaded").asBoolean();
        case "outstanding" -> item -> subscriptions.contains(item.get("id").asText())
            && !item.path("downloaded").asBoolean();
        default -> item -> true;
      };
      ObjectNode body = mapper.createObjectNode();
      body.putArray("items").addAll(latest().stream().filter(filter).collect(Collectors.toList()));
      return json(body);
    });
    stub.route("POST", "/api/v1/store/add/([^/]+)/([^/]+)/([^/]+)/([^/]+)", request -> {
      Map<String, String> form = PlatformStub.query(new String(request.body(), StandardCharsets.UTF_8));
      return store(request, form.get("json"), form.getOrDefault("content", "").getBytes(StandardCharsets.UTF_8));
    });
    stub.route("POST", "/api/v1/store/addFile/([^/]+)/([^/]+)/([^/]+)/([^/]+)", request -> {
      Map<String, byte[]> parts = multipart(request);
      byte[] json = parts.get("json");
      return store(request, json == null ? null : new String(json, StandardCharsets.UTF_8), parts.get("file"));
    });
    stub.route("GET", "/api/v2/marketplace/items/tags", request -> authorized(request, () -> {
      String search = request.query().getOrDefault("search", "").toLowerCase(Locale.ROOT);
      Set<String> tags = new LinkedHashSet<>();
      latest().forEach(item -> item.path("tags").forEach(tag -> tags.add(tag.asText())));
      return page(request, tags.stream().filter(tag -> tag.toLowerCase(Locale.ROOT).contains(search))
          .map(mapper.getNodeFactory()::textNode).collect(Collectors.toList()));
    }));
    stub.route("PUT", "/api/v2/marketplace/items/subscribe/([^/]+)", request -> authorized(request, () -> {
      String id = request.path().group(1);
      if (find(id, null) == null) {
        return PlatformStub.Reply.text(404, "no item " + id);
      }
      subscriptions.add(id);
      return PlatformStub.Reply.text(200, "");
    }));
    stub.route("GET", "/api/v2/marketplace/items/([^/]+)/download", request -> authorized(request, () -> {
      String version = request.query().get("version");
      ObjectNode item = find(request.path().group(1), version);
      byte[] content = item == null ? null : contents.get(item.get("id").asText() + ":"
          + (version == null ? item.get("version").asText() : version));
      return content == null ? PlatformStub.Reply.text(404, "nothing to download")
          : new PlatformStub.Reply(200, "application/octet-stream", content);
    }));
    stub.route("GET", "/api/v2/marketplace/items/([^/]+)/list", request -> authorized(request, () -> {
      String search = request.query().getOrDefault("search", "").toLowerCase(Locale.ROOT);
      return page(request, latest().stream().filter(matches(request))
          .filter(item -> (item.path("name").asText() + " " + item.path("description").asText() + " "
              + item.path("tags")).toLowerCase(Locale.ROOT).contains(search))
          .collect(Collectors.toList()));
    }));
    stub.route("GET", "/api/v2/marketplace/items/([^/]+)/recommended", request -> authorized(request, () -> {
      Set<String> installed = new LinkedHashSet<>(request.all("installed"));
      return page(request, latest().stream().filter(matches(request))
          .filter(item -> !installed.contains(item.get("id").asText())).collect(Collectors.toList()));
    }));
    stub.route("GET", "/api/v2/marketplace/items/([^/]+)", request -> authorized(request, () -> {
      ObjectNode item = find(request.path().group(1), request.query().get("version"));
      return item == null ? PlatformStub.Reply.text(404, "no such item") : json(item);
    }));
  }

  private PlatformStub.Reply token(Map<String, String> form) {
    boolean valid = switch (form.getOrDefault("grant_type", "")) {
      case "password" -> System.getProperty("stub.marketplace.user", "demo").equals(form.get("username"))
          && System.getProperty("stub.marketplace.password", "demo").equals(form.get("password"));
      // A refresh token stays valid when it is used; only a revoke ends it.
      case "refresh_token" -> refreshTokens.contains(form.get("refresh_token"));
      default -> false;
    };
    if (!valid) {
      return PlatformStub.Reply.text(401, "invalid credentials");
    }
    // The token answer carries only the two tokens; an OAuth 2.0 token response also has
    // token_type, which that standard requires, and usually expires_in, so a client that reads
    // either field gets nothing from this stub.
    ObjectNode token = mapper.createObjectNode()
        .put("access_token", UUID.randomUUID().toString())
        .put("refresh_token", UUID.randomUUID().toString());
    accessTokens.add(token.get("access_token").asText());
    refreshTokens.add(token.get("refresh_token").asText());
    return json(token);
  }

  private interface Answer {
    PlatformStub.Reply get() throws Exception;
  }

  private PlatformStub.Reply authorized(PlatformStub.Request request, Answer answer) throws Exception {
    String header = request.header("Authorization");
    if (header == null || !accessTokens.contains(header.replaceFirst("^Bearer ", ""))) {
      return PlatformStub.Reply.text(401, "not signed in");
    }
    return answer.get();
  }

  private PlatformStub.Reply store(PlatformStub.Request request, String json, byte[] content) throws IOException {
    if (!accessTokens.contains(request.path().group(2))) {
      return PlatformStub.Reply.text(401, "not signed in");
    }
    if (json == null || content == null) {
      return PlatformStub.Reply.text(400, "an upload needs the item's json and its content");
    }
    ObjectNode item = (ObjectNode) mapper.readTree(json);
    item.put("id", request.path().group(3)).put("version", request.path().group(4));
    synchronized (items) {
      items.removeIf(old -> old.get("id").asText().equals(item.get("id").asText())
          && old.get("version").asText().equals(item.get("version").asText()));
      items.add(item);
    }
    contents.put(item.get("id").asText() + ":" + item.get("version").asText(), content);
    return json(item);
  }

  /**
   * The newest upload of each item, in the order the items first came.
   */
  private List<ObjectNode> latest() {
    Map<String, ObjectNode> byId = new LinkedHashMap<>();
    synchronized (items) {
      items.forEach(item -> byId.put(item.get("id").asText(), item));
    }
    return new ArrayList<>(byId.values());
  }

  /**
   * The item of that version: the upload of that version, else the first upload that lists it
   * among its available versions.
   */
  private ObjectNode find(String id, String version) {
    if (version == null) {
      return latest().stream().filter(item -> item.get("id").asText().equals(id)).findFirst().orElse(null);
    }
    List<ObjectNode> uploads;
    synchronized (items) {
      uploads = items.stream().filter(item -> item.get("id").asText().equals(id)).collect(Collectors.toList());
    }
    return uploads.stream().filter(item -> item.get("version").asText().equals(version)).findFirst()
        .orElseGet(() -> uploads.stream().filter(item -> lists(item, version)).findFirst().orElse(null));
  }

  private static boolean lists(ObjectNode item, String version) {
    for (JsonNode listed : item.path("availableVersions")) {
      if (listed.asText().equals(version)) {
        return true;
      }
    }
    return false;
  }

  private static Predicate<ObjectNode> matches(PlatformStub.Request request) {
    String type = request.query().get("type");
    String publishType = request.query().get("publishType");
    return item -> (type == null || type.equals(item.path("type").asText()))
        && (publishType == null || publishType.equals(item.path("publishType").asText("public")));
  }

  private PlatformStub.Reply page(PlatformStub.Request request, List<? extends JsonNode> all) {
    int page = Integer.parseInt(request.query().getOrDefault("page", "0"));
    int limit = Integer.parseInt(request.query().getOrDefault("limit", "25"));
    int from = Math.min(page * limit, all.size());
    ObjectNode body = mapper.createObjectNode().put("totalResults", all.size());
    ArrayNode pageItems = body.putArray("items");
    all.subList(from, Math.min(from + limit, all.size())).forEach(pageItems::add);
    return json(body);
  }

  private PlatformStub.Reply json(JsonNode body) {
    try {
      return new PlatformStub.Reply(200, "application/json", mapper.writeValueAsBytes(body));
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The parts of a multipart/form-data body, by their form names.
   */
  private static Map<String, byte[]> multipart(PlatformStub.Request request) {
    Map<String, byte[]> parts = new HashMap<>();
    String type = request.header("Content-Type");
    if (type == null || !type.contains("boundary=")) {
      return parts;
    }
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
    // ISO-8859-1 maps each byte to one char, so binary content survives the split.
    String body = new String(request.body(), StandardCharsets.ISO_8859_1);
    for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
      int headersEnd = part.indexOf("\r\n\r\n");
      int nameStart = part.indexOf("name=\"");
      if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
        continue;
      }
      String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
      String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
      parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
    }
    return parts;
  }
}
