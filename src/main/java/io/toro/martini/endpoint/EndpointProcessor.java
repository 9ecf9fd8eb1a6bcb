package io.toro.martini.endpoint;

/**
 * Converts a generic {@link Endpoint} to the subclass for its kind.
 */
public interface EndpointProcessor {

  <E extends Endpoint> E create(Endpoint original);

  boolean supports(Endpoint endpoint);
}
