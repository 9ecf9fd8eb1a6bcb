package io.toro.martini.endpoint;

/**
 * Whether an HTTP filter runs before or after the request's own handling.
 */
public enum FilterOrder {
  BEFORE("before"),
  AFTER("after"),
  UNRECOGNIZED("unrecognized");

  private final String key;

  FilterOrder(String key) {
    this.key = key;
  }

  /**
   * Exact, case-sensitive match; null or unknown keys give UNRECOGNIZED.
   */
  public static FilterOrder fromKey(String key) {
    for (FilterOrder order : FilterOrder.values()) {
      if (order.key.equals(key)) {
        return order;
      }
    }
    return UNRECOGNIZED;
  }

  public String getKey() {
    return key;
  }
}
