/*
 * Keeps service container registries keyed by a type string and answers container lookups by a
 * type and a name. A null or "*" type searches every registry in registration order, while any
 * other type asks only its own registry, and an unknown type finds nothing. Queries holding a
 * colon are parsed into a ServiceDescriptor, whose type and namespace then drive the same lookup.
 */
package io.toro.martini.invoker;

import io.toro.martini.ipackage.ServiceDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CompositeServiceContainerRegistryImpl implements CompositeServiceContainerRegistry {

    private static final Logger logger = LoggerFactory.getLogger(CompositeServiceContainerRegistry.class);
    private static final String STAR = "*";
    /**
     * Registration order decides which registry wins a wildcard search; registering an existing
     * type again replaces its registry but keeps its place in the order.
     */
    private final Map<String, ServiceContainerRegistry> registries = new LinkedHashMap<>();

    public void register(final String type, final ServiceContainerRegistry registry) {
        if (type == null || type.isEmpty()) {
            throw new IllegalArgumentException("empty type");
        } else if (registry == null) {
            throw new IllegalArgumentException("null registry");
        } else if (registry == this) {
            throw new IllegalArgumentException("Can't register self");
        }
        // Replacing a registered type is allowed and is only logged as a warning.
        final ServiceContainerRegistry existing = registries.get(type);
        if (existing != null) {
            logger.warn("The registry '{}' will replace the existing '{}' - '{}'", registry, type, existing);

        }
        registries.put(type, registry);
    }

    @Override
    public Optional<ServiceContainer> container(final String type, final String name) {
        // A null or empty name finds nothing, whatever the type.
        if (name == null || name.isEmpty()) {
            return Optional.empty();
        }
        if(type == null || STAR.equals(type)){
            // findFirst keeps encounter order even on a parallel stream, so the first registry in
            // registration order that has the name is returned.
            return registries.values()
                    .parallelStream()
                    .map(r -> r.container(name))
                    .filter(Optional::isPresent)
                    .map(Optional::get).findFirst();
        }
        final ServiceContainerRegistry registry = registries.get(type);
        if (registry == null) {
            return Optional.empty();
        }
        return registry.container(name);
    }

    @Override
    public Optional<ServiceContainer> container(final String name) {
        // A colon-free name such as "orders" becomes the wildcard search container("*", "orders").
        if (name.contains(":")) {
            ServiceDescriptor sd = ServiceDescriptor.from(name);
            return container(sd.getType(), sd.getNamespace());
        }
        return container(STAR, name);
    }

    @Override
    public Collection<ServiceContainer> containers(final String type, final String name) {
        // A null predicate is passed on to the registries unchanged.
        return containers(type, name, null);
    }

    @Override
    public Collection<ServiceContainer> containers(final String type,
                                                   final String name,
                                                   final Predicate<Service> servicePredicate) {
        if (type == null || STAR.equals(type)) {
            // The collected list keeps registration order: all matches from one registry come
            // before those of the next.
            return registries.values()
                    .parallelStream()
                    .flatMap(r -> r.containers(name, servicePredicate).stream())
                    .collect(Collectors.toList());
        }
        final ServiceContainerRegistry registry = registries.get(type);
        if (registry != null) {
            return registry.containers(name, servicePredicate);
        }
        return Collections.emptyList();
    }

    @Override
    public Collection<ServiceContainer> containers(final String query, final Predicate<Service> servicePredicate) {
        // A null query is accepted here and leads to a wildcard search with a null name.
        if (query != null && query.contains(":")) {
            ServiceDescriptor sd = ServiceDescriptor.from(query);
            return containers(sd.getType(), sd.getNamespace(), servicePredicate);
        }
        return containers(STAR, query, servicePredicate);
    }

    @Override
    public String toString() {
        // With entries a and b the result is "ServiceContainerRegistry[", then a tab-indented line
        // per entry such as "a=...", with commas between entries, then "]" on its own line.
        StringBuilder sb = new StringBuilder();
        sb.append("ServiceContainerRegistry[");
        for (Map.Entry<String, ServiceContainerRegistry> entry : registries.entrySet()) {
            sb.append("\n\t")
                    .append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append(",");
        }
        // drop the trailing comma, if any entry was written
        if (!registries.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.append("\n]").toString();
    }

}
