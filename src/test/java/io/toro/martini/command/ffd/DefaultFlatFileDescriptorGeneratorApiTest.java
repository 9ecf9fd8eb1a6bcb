/*
 * Checks DefaultFlatFileDescriptorGeneratorApi against a MockWebServer. A workbook stream is
 * posted with its sheet and start row as query parameters, and the response body is returned as
 * the descriptor. A failed HTTP status becomes the exception built by the error parser passed at
 * construction. The blocking call throws that exception directly, and the async call raises it as
 * the cause of an ExecutionException. ExcelConfig's builder refuses a zero sheet or start row.
 */
package io.toro.martini.command.ffd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.toro.martini.ApiServiceException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import retrofit2.Retrofit;

class DefaultFlatFileDescriptorGeneratorApiTest {

  /**
   * Each test gets its own server, started in setUp and shut down in tearDown, so it sees only the
   * responses it queued.
   */
  private final MockWebServer server = new MockWebServer();
  private FlatFileDescriptorGeneratorApi api;

  @BeforeEach
  void setUp() throws Exception {
    server.start();
    Retrofit retrofit = new Retrofit.Builder().baseUrl(server.url("/")).build();
    // The parser puts the response's status code in its message, or null when there is no
    // response, so each test can tell which queued answer caused the failure.
    api = new DefaultFlatFileDescriptorGeneratorApi(retrofit,
        (response, error) -> new ApiServiceException("status " + (response == null ? null : response.code()), error));
  }

  @AfterEach
  void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  void postsTheWorkbookWithItsOptionsAndAnswersTheDescriptor() throws Exception {
    // One response is queued; the call consumes it, and takeRequest then reads back what was sent.
    server.enqueue(new MockResponse().setBody("descriptor"));

    String descriptor = api.generateFromExcelSpreadsheet(
        new ByteArrayInputStream("workbook".getBytes(StandardCharsets.UTF_8)),
        ExcelConfig.builder().sheet(2).startRow(3).build());

    assertEquals("descriptor", descriptor);
    RecordedRequest request = server.takeRequest();
    assertEquals("POST", request.getMethod());
    // sheet=2 and startRow=3 from the config appear as query parameters on the fixed command path.
    assertEquals("/coder-api/command/core/gloop/generateFfdFromExcel?sheet=2&startRow=3", request.getPath());
    // The request body is the raw bytes of the input stream.
    assertEquals("workbook", request.getBody().readUtf8());
  }

  @Test
  void aFailedAnswerReachesTheCallerAsTheParsersException() {
    server.enqueue(new MockResponse().setResponseCode(400));
    // A 400 status gives the parser's exception itself, with the message "status 400".
    ApiServiceException blocking = assertThrows(ApiServiceException.class,
        () -> api.generateFromExcelSpreadsheet(new ByteArrayInputStream(new byte[0]), ExcelConfig.builder().build()));
    assertEquals("status 400", blocking.getMessage());

    server.enqueue(new MockResponse().setResponseCode(500));
    ExecutionException async = assertThrows(ExecutionException.class,
        () -> api.generateFromExcelSpreadsheetAsync(new ByteArrayInputStream(new byte[0]),
            ExcelConfig.builder().build()).get());
    // The async form carries the same parser exception as the cause of the failed future.
    assertEquals("status 500", async.getCause().getMessage());
  }

  @Test
  void excelConfigRefusesASheetOrStartRowBelowOne() {
    // Zero for either the sheet or the start row is refused when build is called.
    assertThrows(IllegalArgumentException.class, () -> ExcelConfig.builder().sheet(0).build());
    assertThrows(IllegalArgumentException.class, () -> ExcelConfig.builder().startRow(0).build());
  }
}
