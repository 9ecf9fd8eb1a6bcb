package io.toro.martini.endpoint;

/**
 * The kinds of HTTP filter.
 */
public enum FilterType {
  URL_PATTERN("url-pattern"),
  UNRECOGNIZED("unrecognized");

  private final String key;

  FilterType(String key) {
    this.key = key;
  }

  /**
   * Exact, case-sensitive match; null or unknown keys give UNRECOGNIZED.
   */
  public static FilterType fromKey(String key) {
    for (FilterType type : FilterType.values()) {
      if (type.key.equals(key)) {
        return type;
      }
    }
    return UNRECOGNIZED;
  }

  public String getKey() {
    return key;
  }
}
