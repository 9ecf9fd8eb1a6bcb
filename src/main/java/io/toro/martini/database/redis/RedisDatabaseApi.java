package io.toro.martini.database.redis;

import java.util.concurrent.CompletableFuture;

public interface RedisDatabaseApi {

  /**
   * Send a string to a redis channel using the provided redis connection
   *
   * @param connectionName Name of the redis server connection to use
   * @param channelName    The name of the redis channel to send to
   * @param message        The message to send
   * @return The subscriber count
   */
  Long sendString(String connectionName, String channelName, String message);

  /**
   * Runs the blocking call on the default async executor. An implementation that builds sendString
   * on sendStringAsync must override this, or the two calls recurse.
   */
  default CompletableFuture<Long> sendStringAsync(String connectionName, String channelName, String message) {
    return CompletableFuture.supplyAsync(() -> sendString(connectionName, channelName, message));
  }
}
