/*
 * Immutable Cron holding month, day type, days of week and month, hour, minute and second, with
 * value equality over all seven. Its Builder takes each property through a setter and checks in
 * autoBuild that every one was set before creating the value. toBuilder goes the other way,
 * loading a builder with an existing value's properties. Because autoBuild rejects any null, the
 * accessors, equals and hashCode can use the fields without null checks.
 */
package io.toro.martini.endpoint;

import java.time.DayOfWeek;
import java.time.Month;
import java.util.Set;

/**
 * Value type behind Cron. The sets are kept by reference, as the builder was given them.
 */
final class AutoValue_Cron extends Cron {

  private final Set<Month> month;
  private final DayType dayType;
  private final Set<DayOfWeek> dayOfWeek;
  private final Set<Integer> dayOfMonth;
  private final Set<Integer> hour;
  private final Set<Integer> minute;
  private final Set<Integer> second;

  /**
   * Reached only through Builder.autoBuild, which has already checked that every argument is
   * non-null.
   */
  private AutoValue_Cron(
      Set<Month> month,
      DayType dayType,
      Set<DayOfWeek> dayOfWeek,
      Set<Integer> dayOfMonth,
      Set<Integer> hour,
      Set<Integer> minute,
      Set<Integer> second) {
    this.month = month;
    this.dayType = dayType;
    this.dayOfWeek = dayOfWeek;
    this.dayOfMonth = dayOfMonth;
    this.hour = hour;
    this.minute = minute;
    this.second = second;
  }

  @Override
  public Set<Month> month() {
    return month;
  }

  @Override
  public DayType dayType() {
    return dayType;
  }

  @Override
  public Set<DayOfWeek> dayOfWeek() {
    return dayOfWeek;
  }

  @Override
  public Set<Integer> dayOfMonth() {
    return dayOfMonth;
  }

  @Override
  public Set<Integer> hour() {
    return hour;
  }

  @Override
  public Set<Integer> minute() {
    return minute;
  }

  @Override
  public Set<Integer> second() {
    return second;
  }

  @Override
  public Cron.Builder toBuilder() {
    // The new builder starts with this value's seven properties; changing it does not alter this
    // instance, though it shares the same set objects.
    return new Builder(this);
  }

  @Override
  public String toString() {
    // Lists all seven properties by name, each set printed through its own toString.
    return "Cron{"
        + "month=" + month + ", "
        + "dayType=" + dayType + ", "
        + "dayOfWeek=" + dayOfWeek + ", "
        + "dayOfMonth=" + dayOfMonth + ", "
        + "hour=" + hour + ", "
        + "minute=" + minute + ", "
        + "second=" + second + "}";
  }

  /**
   * Accepts any Cron and compares through its accessors, so another Cron implementation with the
   * same values is equal; set equality ignores element order.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Cron) {
      Cron that = (Cron) o;
      return this.month.equals(that.month())
          && this.dayType.equals(that.dayType())
          && this.dayOfWeek.equals(that.dayOfWeek())
          && this.dayOfMonth.equals(that.dayOfMonth())
          && this.hour.equals(that.hour())
          && this.minute.equals(that.minute())
          && this.second.equals(that.second());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the order equals compares them, multiplying before each XOR;
    // Set.hashCode depends only on contents, so equal values give equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= month.hashCode();
    h *= 1000003;
    h ^= dayType.hashCode();
    h *= 1000003;
    h ^= dayOfWeek.hashCode();
    h *= 1000003;
    h ^= dayOfMonth.hashCode();
    h *= 1000003;
    h ^= hour.hashCode();
    h *= 1000003;
    h ^= minute.hashCode();
    h *= 1000003;
    h ^= second.hashCode();
    return h;
  }

  /**
   * Every property starts null, and the setters accept null without checking, which leaves the
   * check to autoBuild.
   */
  static final class Builder extends Cron.Builder {
    private Set<Month> month;
    private DayType dayType;
    private Set<DayOfWeek> dayOfWeek;
    private Set<Integer> dayOfMonth;
    private Set<Integer> hour;
    private Set<Integer> minute;
    private Set<Integer> second;
    Builder() {
    }
    /**
     * Used by toBuilder: copies each property reference from the source, so the builder starts
     * complete.
     */
    Builder(Cron source) {
      this.month = source.month();
      this.dayType = source.dayType();
      this.dayOfWeek = source.dayOfWeek();
      this.dayOfMonth = source.dayOfMonth();
      this.hour = source.hour();
      this.minute = source.minute();
      this.second = source.second();
    }
    @Override
    public Cron.Builder month(Set<Month> month) {
      this.month = month;
      return this;
    }
    @Override
    public Cron.Builder dayType(DayType dayType) {
      this.dayType = dayType;
      return this;
    }
    /**
     * Throws IllegalStateException if read before being set; dayOfWeek() and dayOfMonth() behave
     * the same, which lets code in the package read a set value before building.
     */
    @Override
    DayType dayType() {
      if (dayType == null) {
        throw new IllegalStateException("Property \"dayType\" has not been set");
      }
      return dayType;
    }
    @Override
    public Cron.Builder dayOfWeek(Set<DayOfWeek> dayOfWeek) {
      this.dayOfWeek = dayOfWeek;
      return this;
    }
    @Override
    Set<DayOfWeek> dayOfWeek() {
      if (dayOfWeek == null) {
        throw new IllegalStateException("Property \"dayOfWeek\" has not been set");
      }
      return dayOfWeek;
    }
    @Override
    public Cron.Builder dayOfMonth(Set<Integer> dayOfMonth) {
      this.dayOfMonth = dayOfMonth;
      return this;
    }
    @Override
    Set<Integer> dayOfMonth() {
      if (dayOfMonth == null) {
        throw new IllegalStateException("Property \"dayOfMonth\" has not been set");
      }
      return dayOfMonth;
    }
    @Override
    public Cron.Builder hour(Set<Integer> hour) {
      this.hour = hour;
      return this;
    }
    @Override
    public Cron.Builder minute(Set<Integer> minute) {
      this.minute = minute;
      return this;
    }
    @Override
    public Cron.Builder second(Set<Integer> second) {
      this.second = second;
      return this;
    }
    @Override
    public Cron autoBuild() {
      String missing = "";
      if (month == null) {
        missing += " month";
      }
      if (dayType == null) {
        missing += " dayType";
      }
      if (dayOfWeek == null) {
        missing += " dayOfWeek";
      }
      if (dayOfMonth == null) {
        missing += " dayOfMonth";
      }
      if (hour == null) {
        missing += " hour";
      }
      if (minute == null) {
        missing += " minute";
      }
      if (second == null) {
        missing += " second";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Cron(
          this.month,
          this.dayType,
          this.dayOfWeek,
          this.dayOfMonth,
          this.hour,
          this.minute,
          this.second);
    }
  }

}
