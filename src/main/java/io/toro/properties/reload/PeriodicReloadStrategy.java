package io.toro.properties.reload;

import io.toro.properties.FileBasedToroPropertiesBuilder;
import io.toro.properties.PropertiesException;
import io.toro.properties.SupplierBasedDelegatingToroProperties;
import io.toro.properties.ToroProperties;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.reloading.PeriodicReloadingTrigger;
import org.apache.commons.configuration2.reloading.ReloadingController;

/**
 * Checks the file on a period; the properties handed out read the builder's current
 * configuration, so an edit of the file shows in the reads after the next check.
 */
public final class PeriodicReloadStrategy implements ReloadStrategy {

    private final long period;
    private final TimeUnit unit;

    public PeriodicReloadStrategy(long period, TimeUnit unit) {
        this.period = period;
        this.unit = Objects.requireNonNull(unit, "null unit");
    }

    @Override
    public ToroProperties register(FileBasedToroPropertiesBuilder<?> builder, ToroProperties properties,
                                   ReloadingController reloadingController) {
        new PeriodicReloadingTrigger(reloadingController, null, period, unit).start();
        return new SupplierBasedDelegatingToroProperties(() -> {
            try {
                return builder.getConfiguration();
            } catch (ConfigurationException e) {
                throw new PropertiesException("Failed to reload properties", e);
            }
        });
    }
}
