package io.toro.properties;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Forwards each call to the ToroProperties its supplier gives at that call, such as the current
 * configuration of a reloading builder.
 */
public class SupplierBasedDelegatingToroProperties extends AbstractDelegatingToroProperties {

    private final Supplier<? extends ToroProperties> supplier;

    public SupplierBasedDelegatingToroProperties(Supplier<? extends ToroProperties> supplier) {
        this.supplier = Objects.requireNonNull(supplier, "null supplier");
    }

    public Supplier<? extends ToroProperties> getDelegate() {
        return supplier;
    }

    @Override
    final ToroProperties delegate() {
        return supplier.get();
    }
}
