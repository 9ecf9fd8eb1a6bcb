package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Finds service containers by name.
 */
public interface ServiceContainerRegistry {

    Optional<ServiceContainer> container(String name);

    /**
     * The containers matching the name that hold a service matching the predicate; a null
     * predicate matches every service.
     */
    Collection<ServiceContainer> containers(String name, Predicate<Service> servicePredicate);

}
