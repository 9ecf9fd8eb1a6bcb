package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform server's REST API, for runs and the README's example: one HTTP server
 * on a loopback port. It is not the platform; it serves only the endpoints the library's clients
 * call, each doing the real work on a small scale.
 *
 * Settings are system properties: {@code stub.port} (default 8180); the others are named by each
 * stand-in.
 */
public final class PlatformStub {

  /** What a route answers. */
  public record Reply(int status, String contentType, byte[] body) {

    public static Reply text(int status, String text) {
      return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
  }

  /** One request, as a route sees it. */
  public record Request(Matcher path, String rawQuery, Map<String, String> query,
                        Map<String, List<String>> headers, byte[] body) {

    /** Every value of a repeated query parameter, such as installed=a&installed=b. */
    public List<String> all(String name) {
      List<String> values = new ArrayList<>();
      String raw = rawQuery == null ? "" : rawQuery;
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
          values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
      return values;
    }

    public String header(String name) {
      List<String> values = headers.get(name);
      return values == null || values.isEmpty() ? null : values.get(0);
    }
  }

  public interface Route {
    Reply handle(Request request) throws Exception;
  }

  private record Entry(String method, Pattern path, Route route) {
  }

  private final List<Entry> routes = new ArrayList<>();

  public void route(String method, String pathPattern, Route route) {
    routes.add(new Entry(method, Pattern.compile(pathPattern), route));
  }

  public static void main(String[] args) throws IOException {
    int port = Integer.getInteger("stub.port", 8180);
    PlatformStub stub = new PlatformStub();
    new RedisStub().register(stub);
    new FlatFileDescriptorStub().register(stub);
    new MarketplaceStub().register(stub);
    new TrackerStub().register(stub);
    new LicensingStub().register(stub);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", stub::serve);
    server.start();
    System.out.println("Stand-ins listening on http://127.0.0.1:" + port);
  }

  private void serve(HttpExchange exchange) throws IOException {
    Reply reply;
    try {
      reply = dispatch(exchange);
    }
    catch (Exception e) {
      reply = Reply.text(500, String.valueOf(e));
    }
    byte[] body = reply.body() == null ? new byte[0] : reply.body();
    if (reply.contentType() != null) {
      exchange.getResponseHeaders().set("Content-Type", reply.contentType());
    }
    exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private Reply dispatch(HttpExchange exchange) throws Exception {
    String path = exchange.getRequestURI().getPath();
    boolean pathKnown = false;
    for (Entry entry : routes) {
      Matcher matcher = entry.path().matcher(path);
      if (!matcher.matches()) {
        continue;
      }
      pathKnown = true;
      if (entry.method().equals(exchange.getRequestMethod())) {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        return entry.route().handle(new Request(matcher, rawQuery, query(rawQuery),
            exchange.getRequestHeaders(), body));
      }
    }
    return pathKnown ? Reply.text(405, "method not allowed") : Reply.text(404, "no such endpoint: " + path);
  }

  /** Decodes a query string or a form body; the first value of a repeated name wins. */
  public static Map<String, String> query(String raw) {
    Map<String, String> values = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) {
      return values;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      values.putIfAbsent(name, value);
    }
    return values;
  }
}
