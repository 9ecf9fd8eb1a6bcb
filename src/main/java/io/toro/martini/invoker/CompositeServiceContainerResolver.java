package io.toro.martini.invoker;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

final class CompositeServiceContainerResolver implements ServiceContainerResolver {

    private final List<ServiceContainerResolver> resolvers;

    /**
     * Starts with a mutable list so register can add to it.
     */
    CompositeServiceContainerResolver() {
        this(new LinkedList<>());
    }

    CompositeServiceContainerResolver(final List<ServiceContainerResolver> resolvers) {
        // The list is kept as given, not copied: register adds to it, so it must be mutable.
        this.resolvers = resolvers;
    }

    void register(final ServiceContainerResolver resolver) {
        resolvers.add(resolver);
    }

    /**
     * This will acquire service containers from all resolvers under the given identifier. This allows
     * for "overlapping" service containers.
     *
     * @param moduleIdentifier the identifier for the service container module to get.
     * @return an optional service container with the given identifier or an empty optional if no resolver found it.
     */
    @Override
    public Optional<ServiceContainer> get(final String moduleIdentifier) {

        List<ServiceContainer> containers = resolvers
                .stream()
                .map(resolver -> resolver.get(moduleIdentifier))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        if(containers.size() > 0){
            // Registration order becomes the composite's precedence: the first resolver's
            // container wins on conflicts.
            return Optional.of(new CompositeServiceContainer(containers));
        }

        return Optional.empty();
    }

}
