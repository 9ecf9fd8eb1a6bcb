/*
 * Publishes a string to a named redis channel through a named server connection by calling the
 * HTTP API, and returns the Long the server sends back. sendStringAsync replaces the interface's
 * default, which would run the blocking call via supplyAsync, with the HTTP call's own future.
 * sendString blocks on that future. A failed status or a transport error becomes an
 * ApiServiceException produced by the injected exceptionParser.
 */
package io.toro.martini.database.redis;

import com.google.common.base.Preconditions;

import io.toro.martini.ApiServiceException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultRedisDatabaseApi implements RedisDatabaseApi {

  private static final Logger logger = LoggerFactory.getLogger(DefaultRedisDatabaseApi.class);

  private final HttpRedisDatabaseApi api;
  private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

  public DefaultRedisDatabaseApi(Retrofit retrofit,
                                 BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
    // Checked first, so a null Retrofit fails with the message "null retrofit" before create is
    // called.
    Preconditions.checkNotNull(retrofit, "null retrofit");
    this.api = retrofit.create(HttpRedisDatabaseApi.class);
    this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null api");
  }

  @Override
  public Long sendString(String connectionName, String channelName, String message) {
    try {
      // A failed call becomes an ApiServiceException wrapping the future's cause. An interrupt
      // returns -1 instead, a value no subscriber count can take, and keeps the thread's
      // interrupt flag set.
      return sendStringAsync(connectionName, channelName, message).get();
    }
    catch (InterruptedException | ExecutionException ex) {
      if (ex instanceof ExecutionException) {
        throw new ApiServiceException("Failed to send message to redis", ((ExecutionException) ex).getCause());
      }
      else {
        Thread.currentThread().interrupt();
        return -1L;
      }
    }
  }

  @Override
  public CompletableFuture<Long> sendStringAsync(String connectionName, String channelName, String message) {
    return api.sendString(connectionName, channelName, message)
        .handle((response, ex) -> {
          if (response != null && response.isSuccessful()) {
            // Retrofit's body() may itself be null; it is passed through as is, so sendString can
            // return null.
            return response.body();
          }
          else {
            // Either the status was unsuccessful with ex null, or the call failed with response
            // null.
            throw exceptionParser.apply(response, ex);
          }
        });
  }
}
