/*
 * Singleton that delegates endpoint conversion to the EndpointProcessor implementations
 * ServiceLoader finds through this class's own class loader, loaded once when the enum
 * initializes. The first processor, in load order, whose supports returns true handles create. If
 * none does, create returns the original endpoint unchanged.
 */
package io.toro.martini.endpoint;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * Service to convert from {@link Endpoint} to subclass types
 */
enum EndpointProcessorComposite implements EndpointProcessor {

  INSTANCE;

  private final List<EndpointProcessor> factories;

  EndpointProcessorComposite() {
    factories = Lists.newArrayList(ServiceLoader.load(EndpointProcessor.class, getClass().getClassLoader()));
  }

  @SuppressWarnings("unchecked")
  @Override
  public <E extends Endpoint> E create(Endpoint original) {
    // The cast to E is unchecked, so a caller expecting the wrong subtype gets a
    // ClassCastException at its own assignment.
    return (E) factoryFor(original).map(f -> f.create(original)).orElse(original);
  }

  @Override
  public boolean supports(Endpoint endpoint) {
    return factoryFor(endpoint).isPresent();
  }

  private Optional<EndpointProcessor> factoryFor(Endpoint endpoint) {
    for (EndpointProcessor factory : factories) {
      if (factory.supports(endpoint)) {
        return Optional.of(factory);
      }
    }

    return Optional.empty();
  }
}
