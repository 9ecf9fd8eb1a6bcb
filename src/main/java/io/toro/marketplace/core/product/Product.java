package io.toro.marketplace.core.product;

import com.google.common.base.Preconditions;

/**
 * The installed product: its name names it in the marketplace's v2 paths, and its key is sent when
 * signing in and in the v1 paths.
 */
public final class Product {

    private final String name;
    private final String key;

    private Product(String name, String key) {
        this.name = Preconditions.checkNotNull(name, "null name");
        this.key = Preconditions.checkNotNull(key, "null key");
    }

    public static Product create(String name, String key) {
        return new Product(name, key);
    }

    public String name() {
        return name;
    }

    public String key() {
        return key;
    }

    @Override
    public String toString() {
        return "Product{name=" + name + "}";
    }
}
