/*
 * An immutable page request whose only way in is create. It rejects a negative page number or a
 * size below 1 with IllegalArgumentException, so every Pageable has pageNumber >= 0 and pageSize
 * >= 1.
 */
package io.toro.common.data;

import com.google.common.base.Preconditions;

/**
 * A page request: the zero-based page number and the number of items a page holds.
 */
public final class Pageable {

  private final int pageNumber;
  private final int pageSize;

  private Pageable(int pageNumber, int pageSize) {
    Preconditions.checkArgument(pageNumber >= 0, "'pageNumber' must not be negative. Got %s", pageNumber);
    // For example, create(0, 0) fails here with a message naming the value 0.
    Preconditions.checkArgument(pageSize > 0, "'pageSize' must be at least 1. Got %s", pageSize);
    this.pageNumber = pageNumber;
    this.pageSize = pageSize;
  }

  public static Pageable create(int pageNumber, int pageSize) {
    return new Pageable(pageNumber, pageSize);
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public int getPageSize() {
    return pageSize;
  }

  @Override
  public String toString() {
    return "Pageable{pageNumber=" + pageNumber + ", pageSize=" + pageSize + "}";
  }
}
