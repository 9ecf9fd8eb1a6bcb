package io.toro.common.data;

import java.util.Collections;
import java.util.List;

/**
 * One page of items, with the request that produced it and the total count of items across all
 * pages.
 */
public interface Page<T> {

  List<T> getItems();

  Pageable getPageable();

  long getTotal();

  /**
   * An empty first page.
   */
  static <T> Page<T> empty() {
    return new DefaultPage<>(Collections.emptyList(), Pageable.create(0, 1), 0);
  }
}
