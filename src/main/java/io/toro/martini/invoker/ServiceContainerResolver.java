/*
 * Maps a module identifier to an optional service container.
 */
package io.toro.martini.invoker;

import java.util.Optional;

public interface ServiceContainerResolver {

    Optional<ServiceContainer> get(String moduleIdentifier);

}
