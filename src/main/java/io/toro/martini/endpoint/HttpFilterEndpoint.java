/*
 * Endpoint of type HTTP_FILTER that adds a filter order and a filter, whose own properties are
 * merged into the endpoint's property map. The builder fills these from a property map: it
 * resolves the order key and, when a filter type key is present, asks CompositeFilterProcessor to
 * create the filter from the whole map. build() copies the filter's type into filterType, then
 * requires the HTTP_FILTER type and a recognized order and filter type.
 */
package io.toro.martini.endpoint;

import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP filter endpoint implementation
 */
@AutoValue
public abstract class HttpFilterEndpoint extends Endpoint {

  static final String KEY_FILTER_ORDER = "filterOrder";
  static final String KEY_FILTER_TYPE = "filterType";

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Builder(s)
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static Builder builder() {
    // filterOrder and filterType start as UNRECOGNIZED, so build() fails unless an order is set
    // and the filter reports a recognized type.
    return new AutoValue_HttpFilterEndpoint.Builder()
        .type(Type.HTTP_FILTER)
        .status(Status.UNRECOGNIZED)
        .modifiable(true)
        .enabled(true)
        .filterOrder(FilterOrder.UNRECOGNIZED)
        .filterType(FilterType.UNRECOGNIZED)
        .documentType("HTTP Filter")
        .track(false);
  }

  public abstract Builder toBuilder();

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public abstract FilterOrder filterOrder();

  public abstract FilterType filterType();

  public abstract Filter filter();

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Properties
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public Map<String, String> properties() {
    // Copies the base map, adds the order and type keys, then adds the filter's entries last, so a
    // filter entry with the same key overwrites the earlier value.
    Map<String, String> properties = new HashMap<>(super.properties());

    properties.put(KEY_FILTER_ORDER, filterOrder().getKey());
    properties.put(KEY_FILTER_TYPE, filterType().getKey());
    properties.putAll(filter().properties());

    return Collections.unmodifiableMap(properties);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Builder(s)
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @AutoValue.Builder
  public static abstract class Builder extends Endpoint.Builder<Builder, HttpFilterEndpoint> {

    public abstract Builder filterOrder(FilterOrder filterOrder);

    /**
     * Not public; build() overwrites any value set here with filter().type().
     */
    abstract Builder filterType(FilterType filterType);

    public abstract Builder filter(Filter filter);

    abstract Filter filter();

    @Override
    public Builder properties(Map<String, String> properties) {
      String orderString = properties.get(KEY_FILTER_ORDER);
      if (orderString != null) {
        filterOrder(FilterOrder.fromKey(orderString));
      }

      String filterTypeString = properties.get(KEY_FILTER_TYPE);
      if (filterTypeString != null) {
        // The filter is created from the full map, not just the filterType entry, so
        // filter-specific keys travel in the same map.
        FilterProcessor filterProcessor = CompositeFilterProcessor.INSTANCE;
        filter(filterProcessor.create(properties));
      }

      // The base builder then applies track, runAs and documentType from the same map.
      return super.properties(properties);
    }

    @Override
    abstract HttpFilterEndpoint autoBuild();

    @Override
    public HttpFilterEndpoint build() {
      // filter() throws IllegalStateException if no filter was set, so a filter is required before
      // any other check runs.
      filterType(filter().type());

      HttpFilterEndpoint endpoint = autoBuild();

      // Failures surface as IllegalArgumentException after the endpoint is built, e.g. when the
      // order is still UNRECOGNIZED.
      Preconditions.checkArgument(endpoint.type() == Type.HTTP_FILTER, "Expecting type http-filter");
      Preconditions.checkArgument(endpoint.filterOrder() != FilterOrder.UNRECOGNIZED, "Must specify filter order");
      Preconditions.checkArgument(endpoint.filterType() != FilterType.UNRECOGNIZED, "Must specify filter type");

      return endpoint;
    }
  }
}
