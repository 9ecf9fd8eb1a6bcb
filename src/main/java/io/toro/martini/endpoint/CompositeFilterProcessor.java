package io.toro.martini.endpoint;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Hands an endpoint's properties to the processor that supports their filter type.
 */
enum CompositeFilterProcessor implements FilterProcessor {

  /**
   * Singleton. Processors are loaded once through ServiceLoader with this class's loader.
   */
  INSTANCE;

  private final List<FilterProcessor> processors;

  CompositeFilterProcessor() {
    processors = Lists.newArrayList(ServiceLoader.load(FilterProcessor.class, getClass().getClassLoader()));
  }

  /**
   * Throws IllegalArgumentException when no processor supports the filter type.
   */
  @Override
  public Filter create(Map<String, String> properties) {
    FilterType type = FilterType.fromKey(properties.get(HttpFilterEndpoint.KEY_FILTER_TYPE));
    for (FilterProcessor processor : processors) {
      if (processor.supports(type)) {
        return processor.create(properties);
      }
    }
    throw new IllegalArgumentException("Unsupported filter type: " + type);
  }

  @Override
  public boolean supports(FilterType type) {
    return processors.stream().anyMatch(processor -> processor.supports(type));
  }
}
