package com.prisafen.licensing.provider;

/**
 * Gives the key the product was registered with at the licensing server.
 */
@FunctionalInterface
public interface ProductKeyProvider {

    String getProductKey();
}
