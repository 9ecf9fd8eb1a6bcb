/*
 * Defines a callable service: its name, parameters, return type and execution.
 */
package io.toro.martini.invoker;

import java.time.Duration;
import java.util.Collection;
import java.util.Map;

public interface Service {

    String name();

    default String description() {
        return "";
    }

    Object execute(final Map<String, Object> params);

    /**
     * By default the timed call runs the untimed execute through Utils.executeService with the
     * given duration.
     */
    default Object execute(final Map<String, Object> params, final Duration duration) {
        return Utils.executeService(() -> execute(params), duration);
    }

    Collection<Parameter> parameters();

    Parameter returnType();

    boolean supports(Map<String, Class> typeMap);

    boolean isAdvanced();

}
