/*
 * Retrofit description of the redis publish call. The connection and channel names are placed in
 * the URL path, the message travels as a query parameter, and the Accept header asks for the Long
 * reply as plain text.
 */
package io.toro.martini.database.redis;

import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HttpRedisDatabaseApi {

  @Headers("Accept: text/plain")
  @POST("/esbapi/databases/redis/sendString/{connectionName}/{channelName}")
  CompletableFuture<Response<Long>> sendString(@Path("connectionName") String connectionName,
                                               @Path("channelName") String channelName,
                                               @Query("message") String message);
}
