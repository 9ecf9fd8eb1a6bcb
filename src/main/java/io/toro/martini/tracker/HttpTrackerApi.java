/*
 * Declares the HTTP calls behind the tracker: each method maps to one GET, POST or DELETE under
 * /esbapi/tracker and returns a future of Retrofit's Response. Because the type is Response, the
 * future completes with the response for any HTTP status and fails only when the call itself
 * cannot be made. Callers must therefore check isSuccessful() and read errorBody() themselves.
 */
package io.toro.martini.tracker;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Retrofit client for the platform's tracker endpoints. Null query values are left out, and each
 * element of a list is sent as a repeated parameter.
 */
interface HttpTrackerApi {

    /**
     * A null name is dropped from the URL, listing all types; page and size are primitives, so
     * they are always sent.
     */
    @GET("/esbapi/tracker/documentTypes")
    CompletableFuture<Response<PaginatedDocumentType>> getDocumentTypes(@Query("name") String name,
                                                                        @Query("page") int page,
                                                                        @Query("size") int size);

    /**
     * Retrofit URL-encodes the id into the path and rejects a null path value with
     * IllegalArgumentException.
     */
    @GET("/esbapi/tracker/documentTypes/{id}")
    CompletableFuture<Response<Document.Type>> getDocumentType(@Path("id") String id);

    @POST("/esbapi/tracker/documentTypes")
    CompletableFuture<Response<Document.Type>> saveDocumentType(@Body Document.Type type);

    /**
     * Void means no body is read; success shows only in the response code.
     */
    @DELETE("/esbapi/tracker/documentTypes/{id}")
    CompletableFuture<Response<Void>> deleteDocumentType(@Path("id") String id);

    /**
     * Each list element becomes its own parameter, so internalIds ["a", "b"] sends
     * internalId=a&internalId=b, and an empty list sends nothing. A null query, startDate or
     * endDate is left out.
     */
    @GET("/esbapi/tracker/documents")
    CompletableFuture<Response<DocumentSearchResult>> getDocuments(@Query("q") String query,
                                                                   @Query("internalId") List<String> internalIds,
                                                                   @Query("externalId") List<String> externalIds,
                                                                   @Query("documentTypeId") List<String> documentTypeIds,
                                                                   @Query("stateName") List<String> stateNames,
                                                                   @Query("senderId") List<String> senderIds,
                                                                   @Query("receiverId") List<String> receiverIds,
                                                                   @Query("year") List<Integer> years,
                                                                   @Query("day") List<Integer> days,
                                                                   @Query("month") List<String> months,
                                                                   @Query("username") List<String> usernames,
                                                                   @Query("startDate") LocalDate startDate,
                                                                   @Query("endDate") LocalDate endDate,
                                                                   @Query("page") int page,
                                                                   @Query("size") int size);

    @GET("/esbapi/tracker/documents/{internalId}")
    CompletableFuture<Response<Document>> getDocument(@Path("internalId") String internalId);

    /**
     * Both ids go into the path, so neither may be null; the answer is the document as the server
     * returns it after the resubmission.
     */
    @POST("/esbapi/tracker/documents/{internalId}/states/{stateId}/resubmit")
    CompletableFuture<Response<Document>> resubmitDocument(@Path("internalId") String internalId,
                                                           @Path("stateId") String stateId);

    @Streaming
    @GET("/esbapi/tracker/documents/{internalId}/states/{stateId}/content")
    CompletableFuture<Response<ResponseBody>> getDocumentStateContent(@Path("internalId") String internalId,
                                                                      @Path("stateId") String stateId);

    /**
     * Answers {"initialized": true|false}.
     */
    @GET("/esbapi/tracker/geoip")
    CompletableFuture<Response<Map<String, Boolean>>> hasGeoIp();

    /**
     * A POST with no body; the answer carries only its status.
     */
    @POST("/esbapi/tracker/geoip")
    CompletableFuture<Response<Void>> initializeGeoIp();
}
