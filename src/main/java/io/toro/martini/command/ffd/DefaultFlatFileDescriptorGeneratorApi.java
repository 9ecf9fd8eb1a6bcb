/*
 * Uploads an Excel spreadsheet stream to the remote descriptor generator and returns the response
 * body as a string. The async method wraps the stream in a request body and passes sheet and
 * startRow as query parameters through the Retrofit proxy. It maps the outcome in one handle
 * stage: a successful status yields the body text, and anything else becomes an
 * ApiServiceException from the injected exceptionParser. The blocking method waits on that future,
 * rethrows an ApiServiceException cause, and returns null otherwise.
 */
package io.toro.martini.command.ffd;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import io.toro.martini.ApiServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

public final class DefaultFlatFileDescriptorGeneratorApi implements FlatFileDescriptorGeneratorApi {

  private static final Logger logger = LoggerFactory.getLogger(DefaultFlatFileDescriptorGeneratorApi.class);

  private final HttpFlatFileDescriptorGeneratorApi api;
  private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

  public DefaultFlatFileDescriptorGeneratorApi(Retrofit retrofit,
                                               BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
    this.api = retrofit.create(HttpFlatFileDescriptorGeneratorApi.class);
    this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exceptionParser");
  }

  @Override
  public String generateFromExcelSpreadsheet(InputStream inputStream, ExcelConfig excelConfig) {
    try {
      // get() reports a failure thrown inside the handle stage as an ExecutionException whose
      // cause is that ApiServiceException itself, which the second catch relies on.
      return generateFromExcelSpreadsheetAsync(inputStream, excelConfig).get();
    }
    catch (InterruptedException e) {
      logger.debug("Request to generate flat file descriptor was interrupted.", e);
    }
    catch (ExecutionException e) {
      if (e.getCause() != null) {
        Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
      }

      // ExecutionExceptions almost always wrap the underlying exception thrown in the underlying execution context.
      Throwable cause = Throwables.getRootCause(e);
      logger.debug("Failed to generate flat file descriptor", cause);
    }

    // Reached only after an interrupt or a failure other than ApiServiceException; both are only
    // logged.
    return null;
  }

  @Override
  public CompletableFuture<String> generateFromExcelSpreadsheetAsync(InputStream inputStream, ExcelConfig excelConfig) {
    final RequestBody requestBody = new InputStreamRequestBody(inputStream);
    return api.generateFlatFileDescriptor(requestBody, excelConfig.sheet(), excelConfig.startRow())
        .handle((response, ex) -> {
          if (response != null && response.isSuccessful()) {
            // Closing the ResponseBody releases the connection once its text has been read.
            try (ResponseBody body = response.body()) {
              // ResponseBody shouldn't be null, but let's err on the side of caution
              return body != null ? body.string() : null;
            }
            catch (IOException e) {
              // Both the response and the read error go to the parser; ApiServiceException must be
              // unchecked to be thrown from this lambda.
              throw exceptionParser.apply(response, e);
            }
          }
          else {
            // Here either the status was unsuccessful with ex null, or the call itself failed with
            // response null; the parser gets whichever is present.
            throw exceptionParser.apply(response, ex);
          }
        });
  }

  /**
   * Request body that copies the caller's InputStream into the sink; the stream is read when
   * OkHttp writes the request, which can be after generateFromExcelSpreadsheetAsync has returned.
   */
  private class InputStreamRequestBody extends RequestBody {

    private final InputStream inputStream;

    private InputStreamRequestBody(InputStream inputStream) {
      this.inputStream = inputStream;
    }

    @Override
    public MediaType contentType() {
      // No media type is declared for the upload.
      return null;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      Source source = Okio.source(inputStream);
      sink.writeAll(source);
    }
  }
}
