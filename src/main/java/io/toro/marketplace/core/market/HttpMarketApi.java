/*
 * Declares a Retrofit service for the market's HTTP endpoints, where each method maps to one
 * request. @Path values fill the URL template, @Query values become query parameters, and request
 * bodies are built from @Part or @Field arguments. Two route families sit side by side: v1 store
 * calls carry a product key and auth token in the path, and v2 marketplace calls are keyed by
 * product name or marketplace id. Every call returns a CompletableFuture of a Retrofit Response,
 * so the future also completes normally for non-2xx replies and callers must check isSuccessful().
 * Paths start with "/", so they resolve from the host root of the base URL and drop any path the
 * base URL has.
 */
package io.toro.marketplace.core.market;

import java.util.concurrent.CompletableFuture;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface HttpMarketApi {

    /**
     * Lists items without a status filter; the overload below selects a status by adding one more
     * path segment, not a query parameter.
     */
    @GET("/api/v1/store/list/{productKey}/{authToken}")
    CompletableFuture<Response<MarketItemListResponse>> getItems(@Path("productKey") String productKey, @Path("authToken") String authToken);

    @GET("/api/v1/store/list/{productKey}/{authToken}/{status}")
    CompletableFuture<Response<MarketItemListResponse>> getItems(@Path("productKey") String productKey, @Path("authToken") String authToken, @Path("status") String status);

    /**
     * The v1 download returns the raw ResponseBody, which the caller must read and close;
     * hashToken is just one more path segment.
     */
    @GET("/api/v1/store/get/{productKey}/{authToken}/{id}/{version}/{hashToken}")
    CompletableFuture<Response<ResponseBody>> downloadItem(@Path("productKey") String productKey, @Path("authToken") String authToken, @Path("id") String id, @Path("version") String version, @Path("hashToken") String hashToken);

    @Multipart
    @POST("/api/v1/store/addFile/{productKey}/{authToken}/{id}/{version}")
    CompletableFuture<Response<ResponseBody>> uploadFileItem(@Path("productKey") String productKey,
                                                             @Path("authToken") String authToken,
                                                             @Path("id") String id,
                                                             @Path("version") String version,
                                                             @Part MultipartBody.Part filePart,
                                                             @Part MultipartBody.Part metadataPart);

    /**
     * Text variant of the upload: content and json are sent as form fields named "content" and
     * "json" in a URL-encoded body instead of multipart.
     */
    @FormUrlEncoded
    @POST("/api/v1/store/add/{productKey}/{authToken}/{id}/{version}")
    CompletableFuture<Response<ResponseBody>> uploadTextItem(@Path("productKey") String productKey,
                                                             @Path("authToken") String authToken,
                                                             @Path("id") String id,
                                                             @Path("version") String version,
                                                             @Field("content") String content,
                                                             @Field("json") String json);

    /**
     * The result type is Void, so the reply body is discarded and only the Response status shows
     * whether the rollback worked.
     */
    @POST("/api/v1/store/rollback/{productKey}/{authToken}/{id}/{version}")
    CompletableFuture<Response<Void>> rollbackItem(@Path("productKey") String productKey,
                                                   @Path("authToken") String authToken,
                                                   @Path("id") String id,
                                                   @Path("version") String version);

    /**
     * A null search, type or publishType is left out of the query string, while page and limit are
     * primitives and always sent, e.g. page=0&limit=25.
     */
    @GET("/api/v2/marketplace/items/{productName}/list")
    CompletableFuture<Response<PaginatedMarketItem>> searchItems(@Path("productName") String productName,
                                                                 @retrofit2.http.Query("search") String search,
                                                                 @retrofit2.http.Query("type") String type,
                                                                 @retrofit2.http.Query("publishType") String publishType,
                                                                 @retrofit2.http.Query("page") int page,
                                                                 @retrofit2.http.Query("limit") int limit);

    /**
     * The installed array expands into one repeated parameter per element, e.g. {"a","b"} gives
     * installed=a&installed=b.
     */
    @GET("/api/v2/marketplace/items/{productName}/recommended")
    CompletableFuture<Response<PaginatedMarketItem>>  recommendedItems(@Path("productName") String productName,
                                                                       @retrofit2.http.Query("installed") String[] installed,
                                                                       @retrofit2.http.Query("type") String type,
                                                                       @retrofit2.http.Query("publishType") String publishType,
                                                                       @retrofit2.http.Query("page") int page,
                                                                       @retrofit2.http.Query("limit") int limit);


    /**
     * A null version leaves the version parameter out of the URL.
     */
    @GET("/api/v2/marketplace/items/{marketplaceId}")
    CompletableFuture<Response<MarketItem>> getItem(@Path("marketplaceId") String marketplaceId,
                                                    @retrofit2.http.Query("version") String version);

    /**
     * This PUT sends no body and returns Void, so success has to be read from the Response status
     * code.
     */
    @PUT("/api/v2/marketplace/items/subscribe/{id}")
    CompletableFuture<Response<Void>> subscribeToItem(@Path("id") String id);

    /**
     * This route has the same Java name as the v1 download, but the arguments differ: this one
     * takes two and the v1 one takes five, so the argument count selects the route.
     */
    @GET("/api/v2/marketplace/items/{marketplaceId}/download")
    CompletableFuture<Response<ResponseBody>> downloadItem(@Path("marketplaceId")String marketplaceId,
                                                           @retrofit2.http.Query("version") String version);

    /**
     * Unlike the other v2 item routes, the tag search is not scoped to a product name.
     */
    @GET("/api/v2/marketplace/items/tags")
    CompletableFuture<Response<PaginatedTags>> searchItemTags(@retrofit2.http.Query("search") String search,
                                                              @retrofit2.http.Query("page") int page,
                                                              @retrofit2.http.Query("limit") int limit);
}
