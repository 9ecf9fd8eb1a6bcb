/*
 * Models a Quartz-style cron schedule as sets of field values and converts it to and from the
 * six-field expression string. An empty set stands for every value and renders as "*". Only one of
 * day-of-month and day-of-week applies, chosen by dayType, and the other renders as "?".
 * fromExpression splits the string, turns each field into a set with parseToken, and guesses
 * dayType from where the first "?" sits. It then hands everything to the builder, whose build()
 * settles the final dayType and range-checks days of month.
 */
package io.toro.martini.endpoint;

import com.google.auto.value.AutoValue;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.time.DayOfWeek;
import java.time.Month;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Objects of this class represent actual values of fields specified in cron expressions.
 */
@AutoValue
public abstract class Cron {

  static final String KEY_DAY_TYPE = "cronDayType";
  static final String KEY_SECONDS = "seconds";
  static final String KEY_MINUTES = "minutes";
  static final String KEY_HOURS = "hours";
  static final String KEY_MONTHS = "months";
  static final String KEY_WEEKDAY = "weekdays";
  static final String KEY_MONTH_DAY = "days";

  private static final Joiner COMMA = Joiner.on(',');

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Builder(s)
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static Builder builder() {
    // Every set starts empty and dayType starts UNSPECIFIED, so build() throws unless exactly one
    // of dayOfMonth and dayOfWeek is filled or dayType is set explicitly.
    return new AutoValue_Cron.Builder()
        .dayType(DayType.UNSPECIFIED)
        .month(Collections.emptySet())
        .dayOfMonth(Collections.emptySet())
        .dayOfWeek(Collections.emptySet())
        .hour(Collections.emptySet())
        .minute(Collections.emptySet())
        .second(Collections.emptySet());
  }

  public abstract Builder toBuilder();

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Expression parsing
  ////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Returns string-formatted cron expression corresponding to this Cron object.
   *
   * @return Returns string-formatted cron expression using Quartz convention.
   */
  public String toExpression() {
    // Fields follow Quartz order: seconds, minutes, hours, day of month, month, day of week. E.g.
    // second {0}, minute {30}, hour {9}, dayType WEEK and dayOfWeek {MONDAY} give "0 30 9 ? * 1".
    final StringBuilder sb = new StringBuilder();
    sb.append(secondExpression()).append(" ")
        .append(minuteExpression()).append(" ")
        .append(hourExpression()).append(" ")
        .append(dayOfMonthExpression()).append(" ")
        .append(monthExpression()).append(" ")
        .append(dayOfWeekExpression());
    return sb.toString();
  }

  /**
   * Creates new Cron object basing on this cron expression
   *
   * @param expr Quartz-type expression to import into a Cron object
   */
  public static Cron fromExpression(String expr) {
    Preconditions.checkArgument(expr != null, "null cron expression");
    // Fields must be separated by single spaces; fewer than six fields make terms[5] below throw
    // ArrayIndexOutOfBoundsException.
    String[] terms = expr.split(" ");

    // i ends as the index of the first "?" field, or as terms.length when there is none.
    int i = 0;
    for (String term : terms) {
      if (term.equals("?")) {
        break;
      }
      i++;
    }

    Set<Integer> seconds = parseToken(terms[0], Integer::valueOf);
    Set<Integer> minutes = parseToken(terms[1], Integer::valueOf);
    Set<Integer> hours = parseToken(terms[2], Integer::valueOf);
    Set<Integer> days = parseToken(terms[3], Integer::valueOf);
    Set<Month> months = parseToken(terms[4], m -> Month.of(Integer.valueOf(m)));
    Set<DayOfWeek> weekdays = parseToken(terms[5], w -> DayOfWeek.of(Integer.valueOf(w)));
    // Counts the fields after the first "?". With six fields, "0 0 12 ? * 2" has i = 3 and 5 - 3 =
    // 2, giving WEEK. "0 0 12 1,15 * ?" gives 0 and MONTH, and so does an expression with no "?"
    // (5 - 6 = -1). build() still overrides this when a day set is non-empty.
    DayType dayType = ((terms.length - 1) - i) <= 1 ? DayType.MONTH : DayType.WEEK;

    return Cron.builder()
        .second(seconds)
        .minute(minutes)
        .hour(hours)
        .dayOfMonth(days)
        .month(months)
        .dayOfWeek(weekdays)
        .dayType(dayType)
        .build();
  }

  public static <T> Set<T> parseToken(String expr, Function<String, T> mapper) {
    // Every comma-separated token except "*" and "?" goes through the mapper, so "*" yields an
    // empty set and "1,15" yields {1, 15}. Duplicates collapse. Ranges or steps such as "1-5"
    // reach the mapper unchanged, where Integer.valueOf throws NumberFormatException.
    return Splitter.on(",").splitToList(expr).stream()
        .filter(token -> !token.equals("*") && !token.equals("?"))
        .map(mapper)
        .collect(Collectors.toSet());
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Months
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public abstract Set<Month> month();

  public String monthExpression() {
    // Month.getValue renders JANUARY as 1; values are joined in the set's iteration order.
    return month().isEmpty() ? "*" :
        month().stream()
            .map(m -> m.getValue() + "")
            .collect(Collectors.joining(","));
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Weekdays
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public abstract DayType dayType();

  public abstract Set<DayOfWeek> dayOfWeek();

  public String dayOfWeekExpression() {
    // In month mode the weekday field is always "?", whatever dayOfWeek holds.
    if (dayType() == DayType.MONTH) {
      return "?";
    }

    // DayOfWeek.getValue uses ISO numbering, MONDAY 1 through SUNDAY 7, which matches DayOfWeek.of
    // in fromExpression.
    return dayOfWeek().isEmpty() ? "*" :
        dayOfWeek().stream()
            .map(d -> d.getValue() + "")
            .collect(Collectors.joining(","));
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Days of month
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public abstract Set<Integer> dayOfMonth();

  public String dayOfMonthExpression() {
    // In week mode the day-of-month field is always "?", whatever dayOfMonth holds.
    if (dayType() == DayType.WEEK) {
      return "?";
    }

    return dayOfMonth().isEmpty() ? "*" : COMMA.join(dayOfMonth());
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Hours
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public abstract Set<Integer> hour();

  public String hourExpression() {
    return hour().isEmpty() ? "*" : COMMA.join(hour());
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Minutes
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public abstract Set<Integer> minute();

  public String minuteExpression() {
    return minute().isEmpty() ? "*" : COMMA.join(minute());
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Seconds
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public abstract Set<Integer> second();

  public String secondExpression() {
    return second().isEmpty() ? "*" : COMMA.join(second());
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Day types
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public enum DayType {
    UNSPECIFIED("unspecified"),
    MONTH("monthday"),
    WEEK("weekday");

    private final String key;

    DayType(String key) {
      this.key = key;
    }

    /**
     * Matches case-insensitively when the stored key contains the argument, checking in
     * declaration order. "WEEK" gives WEEK, and "day" gives MONTH because "monthday" comes first.
     * Null, empty or unmatched input gives UNSPECIFIED.
     */
    public static DayType fromKey(String key) {
      for (DayType type : DayType.values()) {
        if (Strings.isNullOrEmpty(key)) {
          break;
        }

        if (type.key.toLowerCase().contains(key.toLowerCase())) {
          return type;
        }
      }
      return UNSPECIFIED;
    }

    public String getKey() {
      return key;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Builder
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @AutoValue.Builder
  public static abstract class Builder {

    public abstract Builder month(Set<Month> month);

    public abstract Builder dayType(DayType dayType);

    abstract DayType dayType();

    public abstract Builder dayOfWeek(Set<DayOfWeek> dayOfWeek);

    abstract Set<DayOfWeek> dayOfWeek();

    public abstract Builder dayOfMonth(Set<Integer> dayOfMonth);

    abstract Set<Integer> dayOfMonth();

    public abstract Builder hour(Set<Integer> hour);

    public abstract Builder minute(Set<Integer> minute);

    public abstract Builder second(Set<Integer> second);

    public abstract Cron autoBuild();

    public Cron build() {
      // With UNSPECIFIED, exactly one non-empty day set lets the type be inferred; both or neither
      // are ambiguous.
      if (dayType() == DayType.UNSPECIFIED
          && ((!dayOfWeek().isEmpty() && !dayOfMonth().isEmpty())
          || (dayOfWeek().isEmpty() && dayOfMonth().isEmpty()))) {
        throw new IllegalStateException("Cannot infer 'dayType'; must be set explicitly");
      }
      else if (!dayOfWeek().isEmpty()) {
        dayType(DayType.WEEK);
      }
      else if (!dayOfMonth().isEmpty()) {
        dayType(DayType.MONTH);
      }

      Cron cron = autoBuild();
      // Only days of month are range-checked here, so 0 or 32 fails with IllegalStateException.
      if (!dayOfMonth().stream().allMatch(day -> day >= 1 && day <= 31)) {
        throw new IllegalStateException("Days of month must be numbers from 1-31 only");
      }
      return cron;
    }
  }
}
