/*
 * Retrofit description of the generator endpoint: the spreadsheet goes as the POST body, and the
 * sheet and row numbers go as the sheet and startRow query parameters. The raw Response is
 * returned so callers can check the status themselves.
 */
package io.toro.martini.command.ffd;

import java.util.concurrent.CompletableFuture;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpFlatFileDescriptorGeneratorApi {

  @POST("/coder-api/command/core/gloop/generateFfdFromExcel")
  CompletableFuture<Response<ResponseBody>> generateFlatFileDescriptor(@Body RequestBody spreadsheet,
                                                                       @Query("sheet") int sheetNumber,
                                                                       @Query("startRow") int headerRowNumber);
}
