/*
 * Immutable holder for the two ExcelConfig values, together with its builder. The builder keeps
 * boxed Integers so that null marks a property that was never set. autoBuild checks both and only
 * then calls the private constructor, so every instance carries both values. Equality and hashCode
 * are computed from the same two ints.
 */
package io.toro.martini.command.ffd;

final class AutoValue_ExcelConfig extends ExcelConfig {

  private final int sheet;

  private final int startRow;

  private AutoValue_ExcelConfig(
      int sheet,
      int startRow) {
    this.sheet = sheet;
    this.startRow = startRow;
  }

  @Override
  public int sheet() {
    return sheet;
  }

  @Override
  public int startRow() {
    return startRow;
  }

  @Override
  public String toString() {
    return "ExcelConfig{"
         + "sheet=" + sheet + ", "
         + "startRow=" + startRow
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors, so any ExcelConfig with the same sheet and startRow counts
    // as equal, not only instances of this class.
    if (o instanceof ExcelConfig) {
      ExcelConfig that = (ExcelConfig) o;
      return (this.sheet == that.sheet())
           && (this.startRow == that.startRow());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= sheet;
    h *= 1000003;
    h ^= startRow;
    return h;
  }

  static final class Builder extends ExcelConfig.Builder {
    private Integer sheet;
    private Integer startRow;
    Builder() {
    }
    @Override
    public ExcelConfig.Builder sheet(int sheet) {
      this.sheet = sheet;
      return this;
    }
    @Override
    public ExcelConfig.Builder startRow(int startRow) {
      this.startRow = startRow;
      return this;
    }
    @Override
    ExcelConfig autoBuild() {
      // Collects every unset name before failing, so one exception reports both, e.g. "Missing
      // required properties: sheet startRow".
      String missing = "";
      if (sheet == null) {
        missing += " sheet";
      }
      if (startRow == null) {
        missing += " startRow";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ExcelConfig(
          sheet,
          startRow);
    }
  }

}
