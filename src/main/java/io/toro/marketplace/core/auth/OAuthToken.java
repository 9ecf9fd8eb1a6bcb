/*
 * Holds the access and refresh tokens read from the token endpoint's JSON; unknown fields are
 * skipped, and both tokens must be present.
 */
package io.toro.marketplace.core.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

/**
 * The token pair the sign-in endpoint answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class OAuthToken {

    private final String accessToken;
    private final String refreshToken;

    /**
     * Jackson builds the token through this constructor; a missing access_token or refresh_token
     * arrives as null and fails its check, so reading the answer fails.
     */
    @JsonCreator
    public OAuthToken(@JsonProperty("access_token") String accessToken,
            @JsonProperty("refresh_token") String refreshToken) {
        this.accessToken = Preconditions.checkNotNull(accessToken, "null access token");
        this.refreshToken = Preconditions.checkNotNull(refreshToken, "null refresh token");
    }

    public String accessToken() {
        return accessToken;
    }

    public String refreshToken() {
        return refreshToken;
    }

    /**
     * Hides both tokens, so logging a token prints neither.
     */
    @Override
    public String toString() {
        return "OAuthToken[PROTECTED]";
    }
}
