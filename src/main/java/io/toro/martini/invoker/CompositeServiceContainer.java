/*
 * Presents an ordered list of service containers as one container. Each lookup walks the list in
 * order, and the earliest container that answers wins: the first non-empty name and type, the
 * first load that finds the service, and, in the service listing, the first service seen under
 * each name.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

final class CompositeServiceContainer implements ServiceContainer {

    private final List<ServiceContainer> serviceContainers;

    CompositeServiceContainer(final List<ServiceContainer> serviceContainers) {
        // Takes its own copy of the list with null entries dropped, so later changes to the
        // caller's list are not seen and no method meets a null container.
        this.serviceContainers = Objects.requireNonNull(serviceContainers, "serviceContainers is null")
                .stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public String name() {
        return serviceContainers
                .stream()
                .map(ServiceContainer::name)
                .filter(name -> name != null && !name.isEmpty())
                .findFirst()
                .orElse(null);
    }

    @Override
    public String type() {
        return serviceContainers
                .stream()
                .map(ServiceContainer::type)
                .filter(type -> type != null && !type.isEmpty())
                .findFirst()
                .orElse(null);
    }

    @Override
    public Optional<Service> load(String name) {
        // The stream is lazy, so once one container loads the name, later containers are not
        // asked.
        return serviceContainers
                .stream()
                .map(serviceContainer -> serviceContainer.load(name))
                .filter(Optional::isPresent)
                .findFirst()
                .orElse(Optional.empty());
    }

    @Override
    public Collection<Service> services() {
        final Collection<Service> filteredServices = new LinkedList<>();
        serviceContainers
                .stream()
                .map(ServiceContainer::services)
                .filter((services) -> services.size() > 0)
                .flatMap(Collection::stream)
                .filter((service) -> filteredServices.stream().noneMatch((c) -> c.name().equals(service.name())))
                .forEach(filteredServices::add);
        return filteredServices;
    }

    List<ServiceContainer> getServiceContainers() {
        return Collections.unmodifiableList(serviceContainers);
    }

}
