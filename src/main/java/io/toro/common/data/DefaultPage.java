/*
 * An immutable page of items with the request that produced it and a total count. The item list is
 * a read-only snapshot copy, so getItems can hand it out directly.
 */
package io.toro.common.data;

import com.google.common.base.Preconditions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DefaultPage<T> implements Page<T> {

  private final List<T> items;
  private final Pageable pageable;
  private final long total;

  public DefaultPage(List<T> items, Pageable pageable, long total) {
    // Copied, so that later changes to the caller's list do not reach the page.
    this.items = Collections.unmodifiableList(new ArrayList<>(Preconditions.checkNotNull(items, "null items")));
    this.pageable = Preconditions.checkNotNull(pageable, "null pageable");
    // The total is stored as given and is not checked against the item count or the page size.
    this.total = total;
  }

  @Override
  public List<T> getItems() {
    return items;
  }

  @Override
  public Pageable getPageable() {
    return pageable;
  }

  @Override
  public long getTotal() {
    return total;
  }

  @Override
  public String toString() {
    return "Page{items=" + items + ", pageable=" + pageable + ", total=" + total + "}";
  }
}
