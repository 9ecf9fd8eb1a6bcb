package io.toro.martini.endpoint;

import java.util.Map;

/**
 * Makes a {@link Filter} from an endpoint's properties. Implementations are registered in
 * META-INF/services.
 */
public interface FilterProcessor {

  Filter create(Map<String, String> properties);

  boolean supports(FilterType type);
}
