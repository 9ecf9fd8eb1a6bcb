/*
 * Checks CompositeServiceContainerRegistryImpl, which keeps one ServiceContainerRegistry per
 * container type, and CompositeServiceContainerResolver, which merges the containers found by
 * several resolvers into one. The registry takes a type and a name, "*" for any type, a bare name,
 * or a "type:name" descriptor. It can return one container or every container that passes a
 * service predicate. ListContainer and registry() supply simple in-memory containers and
 * registries for the tests.
 */
package io.toro.martini.invoker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CompositeServiceContainerRegistryImplTest {

    /** A container of in-memory services, as a caller hands one in. */
    static final class ListContainer implements ServiceContainer {
        private final String name;
        private final String type;
        private final List<Service> services;

        ListContainer(String name, String type, String... serviceNames) {
            this.name = name;
            this.type = type;
            // Each name becomes an InMemoryService, in the order given.
            this.services = Arrays.stream(serviceNames).map(InMemoryService::new).collect(Collectors.toList());
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String type() {
            return type;
        }

        @Override
        public Optional<Service> load(String serviceName) {
            // Returns the first service with exactly that name, or empty when none matches.
            return services.stream().filter(s -> s.name().equals(serviceName)).findFirst();
        }

        @Override
        public Collection<Service> services() {
            // The list itself is returned, not a copy.
            return services;
        }
    }

    /** A registry over a fixed map, as a caller hands one in. */
    static ServiceContainerRegistry registry(ServiceContainer... containers) {
        // Collectors.toMap throws IllegalStateException on duplicate keys, so the containers
        // passed here need distinct names.
        Map<String, ServiceContainer> byName = Arrays.stream(containers)
                .collect(Collectors.toMap(ServiceContainer::name, c -> c));
        return new ServiceContainerRegistry() {
            @Override
            public Optional<ServiceContainer> container(String name) {
                // Lookup is by exact name, and the result is empty when no container has it.
                return Optional.ofNullable(byName.get(name));
            }

            @Override
            public Collection<ServiceContainer> containers(String name, Predicate<Service> servicePredicate) {
                // A null name or a null predicate matches every container. Otherwise a container
                // qualifies when its name is equal and at least one of its services passes the
                // predicate.
                return byName.values().stream()
                        .filter(c -> name == null || c.name().equals(name))
                        .filter(c -> servicePredicate == null || c.services().stream().anyMatch(servicePredicate))
                        .collect(Collectors.toList());
            }
        };
    }

    @Test
    void findsContainersByTypeByStarAndByDescriptor() {
        // Two containers share the name "orders" under different types, so a lookup has to choose
        // between them by type or by order.
        ServiceContainer gloop = new ListContainer("orders", "gloop", "create");
        ServiceContainer groovy = new ListContainer("orders", "groovy", "create");
        ServiceContainer billing = new ListContainer("billing", "groovy", "charge");
        CompositeServiceContainerRegistryImpl registries = new CompositeServiceContainerRegistryImpl();
        registries.register("gloop", registry(gloop));
        registries.register("groovy", registry(groovy, billing));

        // Type and name pick the groovy container even though a gloop container has the same name.
        assertSame(groovy, registries.container("groovy", "orders").get());
        // With "*", and below with no type, "orders" resolves to the gloop container, which was
        // registered first here.
        assertSame(gloop, registries.container("*", "orders").get());
        assertSame(gloop, registries.container("orders").get());
        // The "groovy:orders" descriptor is split at the colon into a type and a name.
        assertSame(groovy, registries.container("groovy:orders").get());
        // A bare name held by only one registry resolves there.
        assertSame(billing, registries.container("billing").get());
        // The descriptor and the predicate both apply: billing qualifies because its "charge"
        // service matches.
        assertEquals(List.of(billing), registries.containers("groovy:billing", s -> s.name().equals("charge")));
        // With "*", each registry contributes its "orders" container, which gives two.
        assertEquals(2, registries.containers("*", "orders").size());

        assertFalse(registries.container("python", "orders").isPresent());
        // An empty name matches no container, even with "*".
        assertFalse(registries.container("*", "").isPresent());
        // An unregistered type yields an empty collection, not an error.
        assertTrue(registries.containers("python", "orders").isEmpty());
    }

    @Test
    void compositeContainerGivesTheFirstContainerPrecedenceAndDropsDuplicateNames() {
        // The first container has an empty name and shares the service "create" with the second.
        ServiceContainer first = new ListContainer("", "gloop", "create", "delete");
        ServiceContainer second = new ListContainer("orders", "groovy", "create", "list");
        CompositeServiceContainerResolver resolver = new CompositeServiceContainerResolver();
        resolver.register(id -> Optional.of(first));
        resolver.register(id -> Optional.of(second));
        // A resolver that answers empty contributes nothing.
        resolver.register(id -> Optional.empty());

        ServiceContainer composite = resolver.get("orders").get();

        // The name "orders" matches both the requested id and the second container's name, while
        // the type comes from the first container.
        assertEquals("orders", composite.name());
        assertEquals("gloop", composite.type());
        // Where both containers hold "create", the first container's service is returned.
        assertSame(first.load("create").get(), composite.load("create").get());
        assertSame(second.load("list").get(), composite.load("list").get());
        // The first container's services come before the second's, and the second's duplicate
        // "create" is dropped.
        assertEquals(List.of("create", "delete", "list"),
                composite.services().stream().map(Service::name).collect(Collectors.toList()));
        // A resolver with nothing registered finds no container at all.
        assertFalse(new CompositeServiceContainerResolver().get("orders").isPresent());
    }
}
