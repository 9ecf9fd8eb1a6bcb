/*
 * Checks how Cron parses and writes six-field expressions and how its builder infers the day type.
 * Whichever of the day-of-month and day-of-week fields holds "?" decides whether the cron is WEEK
 * or MONTH. build refuses when neither day field is set, when both are set, or when a month day is
 * out of range.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.DayOfWeek;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CronTest {

  @Test
  void readsAndWritesDayOfWeekAndDayOfMonthExpressions() {
    // The fourth field is "?", so the day type is WEEK; the sixth field's 1 reads as MONDAY and
    // the second field gives minute 30.
    Cron weekly = Cron.fromExpression("0 30 8 ? * 1");
    assertEquals(Cron.DayType.WEEK, weekly.dayType());
    assertEquals(Set.of(DayOfWeek.MONDAY), weekly.dayOfWeek());
    assertEquals(Set.of(30), weekly.minute());
    assertEquals("0 30 8 ? * 1", weekly.toExpression());

    Cron monthly = Cron.fromExpression("0 0 12 15 6 ?");
    assertEquals(Cron.DayType.MONTH, monthly.dayType());
    assertEquals(Set.of(15), monthly.dayOfMonth());
    assertEquals("0 0 12 15 6 ?", monthly.toExpression());
    // toBuilder carries every field across, so rebuilding gives an equal cron.
    assertEquals(monthly, monthly.toBuilder().build());
  }

  @Test
  void builderRefusesAnUninferableDayTypeAndDaysOutsideTheMonth() {
    IllegalStateException noDays = assertThrows(IllegalStateException.class, () -> Cron.builder().build());
    assertEquals("Cannot infer 'dayType'; must be set explicitly", noDays.getMessage());
    assertThrows(IllegalStateException.class,
        () -> Cron.builder().dayOfMonth(Set.of(1)).dayOfWeek(Set.of(DayOfWeek.FRIDAY)).build());
    // 32 is past the last day of any month.
    assertThrows(IllegalStateException.class, () -> Cron.builder().dayOfMonth(Set.of(32)).build());
    // With the day type set and no fields given, each field is written as * and the unused day
    // field as ?.
    assertEquals("* * * * * ?", Cron.builder().dayType(Cron.DayType.MONTH).build().toExpression());
  }
}
