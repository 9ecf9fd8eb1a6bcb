/*
 * Declares the marketplace's OAuth calls as Retrofit form posts whose answers arrive as futures of
 * the raw Response, so callers can read the HTTP status as well as the body. Both token requests
 * post to the same path and send the same client id, secret, product key and session id. They
 * differ only in the credentials that follow, and the grant type named by the caller must match
 * those credentials.
 */
package io.toro.marketplace.core.auth;

import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit client for the marketplace's token endpoints. The grant type says which credentials a
 * token request carries.
 */
public interface HttpAuthApi {

    /**
     * Password sign-in: the user's name and password follow the client fields, and the grant type
     * is passed in rather than fixed here.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    CompletableFuture<Response<OAuthToken>> getTokenByPassword(@Field("client_id") String clientId,
                                                               @Field("client_secret") String clientSecret,
                                                               @Field("product_key") String productKey,
                                                               @Field("session_id") String sessionId,
                                                               @Field("grant_type") String grantType,
                                                               @Field("username") String username,
                                                               @Field("password") String password);

    /**
     * Refresh: the refresh token from an earlier OAuthToken replaces the user's name and password.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    CompletableFuture<Response<OAuthToken>> getTokenByRefreshToken(@Field("client_id") String clientId,
                                                                   @Field("client_secret") String clientSecret,
                                                                   @Field("product_key") String productKey,
                                                                   @Field("session_id") String sessionId,
                                                                   @Field("grant_type") String grantType,
                                                                   @Field("refresh_token") String refreshToken);

    /**
     * Sends only the token; the Void body means nothing is read from a successful answer.
     */
    @FormUrlEncoded
    @POST("/oauth/revoke")
    CompletableFuture<Response<Void>> revokeToken(@Field("token") String token);
}
