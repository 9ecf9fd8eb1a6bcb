package io.toro.marketplace.core.auth;

import java.util.function.Consumer;

/**
 * Signs in to the marketplace and out of it.
 */
public interface OAuthApi {

    OAuthToken login();

    /**
     * Revokes the token, forgets the credentials and hands the token to the consumer.
     */
    void logout(String token, Consumer<String> consumer);
}
