/*
 * Value type naming which worksheet, and which first row of it, to read from an Excel document,
 * both one-indexed. builder() presets both values to 1, so an unmodified builder always passes
 * autoBuild's required-property check. build() then rejects any value below 1.
 */
package io.toro.martini.command.ffd;

import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;

@AutoValue
public abstract class ExcelConfig {

  /**
   * Which worksheet of the Excel document to read; one-indexed
   */
  public abstract int sheet();

  /**
   * Row at which to start reading from the worksheet; one-indexed
   */
  public abstract int startRow();

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Constructor(s)
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static Builder builder() {
    return new AutoValue_ExcelConfig.Builder()
        .sheet(1)
        .startRow(1);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Builder(s)
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder sheet(int sheet);

    public abstract Builder startRow(int startRow);

    abstract ExcelConfig autoBuild();

    public ExcelConfig build() {
      ExcelConfig excelConfig = autoBuild();

      // checkArgument throws IllegalArgumentException; e.g. startRow(0) fails with "'startRow'
      // must be at least 1. Got 0", and the already-built instance is discarded.
      Preconditions.checkArgument(excelConfig.sheet() > 0, "'sheet' must be at least 1. Got %s", excelConfig.sheet());
      Preconditions.checkArgument(excelConfig.startRow() > 0, "'startRow' must be at least 1. Got %s",
          excelConfig.startRow());

      return excelConfig;
    }
  }
}
