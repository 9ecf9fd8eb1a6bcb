package io.toro.martini.endpoint;

import java.util.Map;

/**
 * The filter an HTTP filter endpoint applies; its properties are written beside the endpoint's.
 */
public interface Filter {

  FilterType type();

  Map<String, String> properties();
}
