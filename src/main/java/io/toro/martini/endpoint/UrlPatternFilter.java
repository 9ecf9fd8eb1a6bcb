/*
 * Keeps a non-empty, ordered, immutable list of URL patterns, writes them into one comma-joined
 * property, and its nested Processor rebuilds a filter from that property.
 */
package io.toro.martini.endpoint;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A filter that applies to the requests whose URL matches one of its patterns, such as "/api/*".
 */
public final class UrlPatternFilter implements Filter {

  static final String KEY_URL_PATTERNS = "urlPatterns";

  private final List<String> urlPatterns;

  /**
   * Both ways in, of and Processor.create, pass this check, so an empty list throws
   * IllegalArgumentException; of() with no arguments fails here.
   */
  private UrlPatternFilter(List<String> urlPatterns) {
    Preconditions.checkArgument(!urlPatterns.isEmpty(), "Must specify at least one URL pattern");
    this.urlPatterns = ImmutableList.copyOf(urlPatterns);
  }

  public static UrlPatternFilter of(String... urlPatterns) {
    return new UrlPatternFilter(ImmutableList.copyOf(urlPatterns));
  }

  public List<String> urlPatterns() {
    return urlPatterns;
  }

  @Override
  public FilterType type() {
    return FilterType.URL_PATTERN;
  }

  /**
   * The patterns, comma-separated, under "urlPatterns".
   */
  @Override
  public Map<String, String> properties() {
    return Collections.singletonMap(KEY_URL_PATTERNS, Joiner.on(',').join(urlPatterns));
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hashing use only the pattern list, so order counts: ["/a", "/b"] differs from
    // ["/b", "/a"].
    return o instanceof UrlPatternFilter && urlPatterns.equals(((UrlPatternFilter) o).urlPatterns);
  }

  @Override
  public int hashCode() {
    return urlPatterns.hashCode();
  }

  @Override
  public String toString() {
    return "UrlPatternFilter" + urlPatterns;
  }

  /**
   * Reads the filter back from the properties that {@link #properties()} wrote.
   */
  public static final class Processor implements FilterProcessor {

    @Override
    public Filter create(Map<String, String> properties) {
      return new UrlPatternFilter(Splitter.on(',').trimResults().omitEmptyStrings()
          .splitToList(properties.getOrDefault(KEY_URL_PATTERNS, "")));
    }

    @Override
    public boolean supports(FilterType type) {
      return type == FilterType.URL_PATTERN;
    }
  }
}
