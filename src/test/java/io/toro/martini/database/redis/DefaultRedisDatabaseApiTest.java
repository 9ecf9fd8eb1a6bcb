/*
 * Checks DefaultRedisDatabaseApi against a MockWebServer. sendString posts a message to a named
 * database and channel, and the plain-text answer is read as a long subscriber count. On a failed
 * status, the blocking call throws an ApiServiceException that wraps the parser's exception. The
 * async call's future fails with the parser's exception itself.
 */
package io.toro.martini.database.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.toro.martini.ApiServiceException;

import java.util.concurrent.ExecutionException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

class DefaultRedisDatabaseApiTest {

  private final MockWebServer server = new MockWebServer();
  private RedisDatabaseApi api;

  @BeforeEach
  void setUp() throws Exception {
    server.start();
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(server.url("/"))
        .addConverterFactory(ScalarsConverterFactory.create())
        .build();
    api = new DefaultRedisDatabaseApi(retrofit,
        (response, error) -> new ApiServiceException("status " + (response == null ? null : response.code()), error));
  }

  @AfterEach
  void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  void sendStringPostsToTheChannelAndAnswersTheSubscriberCount() throws Exception {
    server.enqueue(new MockResponse().setBody("3"));

    // The body "3" becomes 3L, the count the call returns.
    assertEquals(3L, api.sendString("cache", "news", "hello world"));

    RecordedRequest request = server.takeRequest();
    assertEquals("POST", request.getMethod());
    // The database and channel are path segments; the message goes in the query, with its space
    // encoded as %20.
    assertEquals("/esbapi/databases/redis/sendString/cache/news?message=hello%20world", request.getPath());
    // The request asks for text/plain, which matches the scalar body it reads.
    assertEquals("text/plain", request.getHeader("Accept"));
  }

  @Test
  void aFailedAnswerReachesTheCallerAsTheParsersException() {
    server.enqueue(new MockResponse().setResponseCode(404));
    ApiServiceException blocking = assertThrows(ApiServiceException.class,
        () -> api.sendString("missing", "news", "hi"));
    // The blocking call throws an ApiServiceException whose cause carries the parser's message.
    assertEquals("status 404", blocking.getCause().getMessage());

    server.enqueue(new MockResponse().setResponseCode(500));
    ExecutionException async = assertThrows(ExecutionException.class,
        () -> api.sendStringAsync("cache", "news", "hi").get());
    // The future fails with exactly the parser's ApiServiceException, not a subclass or a wrapper.
    assertSame(ApiServiceException.class, async.getCause().getClass());
    assertEquals("status 500", async.getCause().getMessage());
  }
}
