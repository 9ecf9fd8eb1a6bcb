package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * A registry over registries keyed by type; a null or "*" type searches all of them.
 */
public interface CompositeServiceContainerRegistry extends ServiceContainerRegistry {

    Optional<ServiceContainer> container(String type, String name);

    Collection<ServiceContainer> containers(String type, String name);

    Collection<ServiceContainer> containers(String type, String name, Predicate<Service> servicePredicate);

}
