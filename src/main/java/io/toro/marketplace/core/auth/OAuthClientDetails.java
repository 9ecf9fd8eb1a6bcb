/*
 * Holds the client id, secret and session id a sign-in sends; all three are required and cannot
 * change once the instance is created.
 */
package io.toro.marketplace.core.auth;

import com.google.common.base.Preconditions;

/**
 * The client that signs in: its id and secret, and the session it signs in for.
 */
public final class OAuthClientDetails {

    private final String id;
    private final String secret;
    private final String sessionId;

    /**
     * Each check throws NullPointerException with its message, so no instance can exist with a
     * missing value.
     */
    private OAuthClientDetails(String id, String secret, String sessionId) {
        this.id = Preconditions.checkNotNull(id, "null id");
        this.secret = Preconditions.checkNotNull(secret, "null secret");
        this.sessionId = Preconditions.checkNotNull(sessionId, "null session id");
    }

    public static OAuthClientDetails create(String id, String secret, String sessionId) {
        return new OAuthClientDetails(id, secret, sessionId);
    }

    public String id() {
        return id;
    }

    public String secret() {
        return secret;
    }

    public String sessionId() {
        return sessionId;
    }
}
