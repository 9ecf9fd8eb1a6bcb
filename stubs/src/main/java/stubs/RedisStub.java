package stubs;

import redis.clients.jedis.Jedis;

/**
 * Stand-in for the platform's Redis endpoint: publishes on a real Redis server and answers the
 * subscriber count. A connection name maps to a Redis address by the setting
 * {@code stub.redis.<name>} (host:port); the connection "default" falls back to 127.0.0.1:6379.
 */
final class RedisStub {

  void register(PlatformStub stub) {
    stub.route("POST", "/esbapi/databases/redis/sendString/([^/]+)/([^/]+)", request -> {
      String connection = request.path().group(1);
      String address = System.getProperty("stub.redis." + connection,
          "default".equals(connection) ? "127.0.0.1:6379" : null);
      if (address == null) {
        return PlatformStub.Reply.text(404, "unknown redis connection: " + connection);
      }
      String message = request.query().get("message");
      if (message == null) {
        return PlatformStub.Reply.text(400, "missing message");
      }
      int colon = address.lastIndexOf(':');
      try (Jedis jedis = new Jedis(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)))) {
        long subscribers = jedis.publish(request.path().group(2), message);
        return PlatformStub.Reply.text(200, Long.toString(subscribers));
      }
    });
  }
}
