/*
 * Calendar helpers that map weekdays to and from a Sunday-first 1..7 numbering, and move a
 * date-time forward to the next moment whose year, month, day, weekday, hour, minute or second
 * matches a target. The with* methods never go backward. If the field already matches, the input
 * is returned unchanged. A target earlier than the current value rolls into the next larger unit,
 * and a later target stays in the current one. Day, month and weekday results that change are
 * reset to midnight. Hour, minute and second results keep the higher fields and zero the lower
 * ones.
 */
package pellevan.saykit.core;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjuster;
import java.time.temporal.TemporalAdjusters;

import kotlin.NoWhenBranchMatchedException;

public abstract class DateTimeUtils {
    /**
     * Sunday is 1 and Saturday is 7, so MONDAY gives 2. The default branch cannot be reached for a
     * non-null value, and a null argument throws from the switch itself.
     */
    public static final int dayOfWeekToInt(DayOfWeek dayOfWeek) {
        switch (dayOfWeek) {
            case SUNDAY:
                return 1;
            case MONDAY:
                return 2;
            case TUESDAY:
                return 3;
            case WEDNESDAY:
                return 4;
            case THURSDAY:
                return 5;
            case FRIDAY:
                return 6;
            case SATURDAY:
                return 7;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Null maps to null, and 1..7 map back as in dayOfWeekToInt. Any other number, such as 0 or 8,
     * throws IllegalArgumentException.
     */
    public static final DayOfWeek intToDayOfWeek(Integer num) {
        if (num == null) {
            return null;
        }
        if (num.intValue() == 1) {
            return DayOfWeek.SUNDAY;
        }
        if (num.intValue() == 2) {
            return DayOfWeek.MONDAY;
        }
        if (num.intValue() == 3) {
            return DayOfWeek.TUESDAY;
        }
        if (num.intValue() == 4) {
            return DayOfWeek.WEDNESDAY;
        }
        if (num.intValue() == 5) {
            return DayOfWeek.THURSDAY;
        }
        if (num.intValue() == 6) {
            return DayOfWeek.FRIDAY;
        }
        if (num.intValue() == 7) {
            return DayOfWeek.SATURDAY;
        }
        throw new IllegalArgumentException("Invalid weekday: " + num);
    }

    /**
     * Returns midnight on January 1 of a positive year. Zero and negative years are rejected.
     */
    public static final LocalDateTime startOfYear(int i) {
        if (i <= 0) {
            throw new IllegalArgumentException("Invalid year: " + i);
        }
        return LocalDateTime.of(i, 1, 1, 0, 0);
    }

    /**
     * Days outside 1..31 are rejected. A later day that fits in the current month stays in it: 10
     * Jan with 20 gives 20 Jan 00:00.
     */
    public static final LocalDateTime withDayOfMonth(LocalDateTime localDateTime, int i) {
        if (1 > i || i >= 32) {
            throw new IllegalArgumentException("Invalid day: " + i);
        }
        if (i == localDateTime.getDayOfMonth()) {
            return localDateTime;
        }
        // A day already past, or one the month lacks, moves forward. 30 on 10 Feb gives 30 Mar,
        // and 31 on 15 Apr skips April's 30 days to give 31 May. The loop ends within two months,
        // because no two consecutive months are both shorter than 31 days.
        if (i < localDateTime.getDayOfMonth() || i > YearMonth.of(localDateTime.getYear(), localDateTime.getMonth()).lengthOfMonth()) {
            // advance to the next month that is long enough for the requested day
            LocalDate localDate = localDateTime.toLocalDate();
            while (true) {
                localDate = localDate.plusMonths(1L);
                if (i <= YearMonth.of(localDate.getYear(), localDate.getMonth()).lengthOfMonth()) {
                    return LocalDateTime.of(localDate.getYear(), localDate.getMonthValue(), i, 0, 0);
                }
            }
        } else {
            return LocalDateTime.of(localDateTime.getYear(), localDateTime.getMonthValue(), i, 0, 0);
        }
    }

    /**
     * If the weekday already matches, the input comes back with its time untouched. Otherwise the
     * result is the next matching date at 00:00, so a Wednesday 14:30 asked for FRIDAY becomes
     * that Friday 00:00.
     */
    public static final LocalDateTime withNextOrSameDayOfWeek(LocalDateTime localDateTime, DayOfWeek dayOfWeek) {
        if (localDateTime.getDayOfWeek() == dayOfWeek) {
            return localDateTime;
        }
        LocalDate localDate = localDateTime.toLocalDate();
        TemporalAdjuster adjuster = TemporalAdjusters.nextOrSame(dayOfWeek);
        LocalDateTime atStartOfDay = localDate.with(adjuster).atStartOfDay();
        return atStartOfDay;
    }

    /**
     * Hours outside 0..23 are rejected. The same hour returns the input untouched, keeping its
     * minutes and seconds.
     */
    public static final LocalDateTime withHour(LocalDateTime localDateTime, int i) {
        if (i < 0 || i >= 24) {
            throw new IllegalArgumentException("Invalid hour: " + i);
        }
        if (localDateTime.getHour() == i) {
            return localDateTime;
        }
        // An hour already past wraps to tomorrow, so 18:45 with 9 gives 09:00 the next day. A
        // later hour stays today, so 08:10 with 9 gives 09:00.
        if (localDateTime.getHour() > i) {
            return localDateTime.with(LocalTime.of(i, 0, 0)).plusDays(1L);
        }
        return localDateTime.with(LocalTime.of(i, 0, 0));
    }

    /**
     * Same scheme one unit down: 10:50 with 15 gives 11:15:00, and 10:05 with 15 gives 10:15:00. A
     * wrap at hour 23 crosses into the next day through plusHours.
     */
    public static final LocalDateTime withMinute(LocalDateTime localDateTime, int i) {
        if (i < 0 || i >= 60) {
            throw new IllegalArgumentException("Invalid minute: " + i);
        }
        if (localDateTime.getMinute() == i) {
            return localDateTime;
        }
        if (localDateTime.getMinute() > i) {
            return localDateTime.with(LocalTime.of(localDateTime.getHour(), i, 0)).plusHours(1L);
        }
        return localDateTime.with(LocalTime.of(localDateTime.getHour(), i, 0));
    }

    /**
     * Months outside 1..12 are rejected. A changed month always lands on its first day at
     * midnight.
     */
    public static final LocalDateTime withMonth(LocalDateTime localDateTime, int i) {
        if (1 > i || i >= 13) {
            throw new IllegalArgumentException("Invalid month: " + i);
        }
        if (i == localDateTime.getMonthValue()) {
            return localDateTime;
        }
        int monthValue = localDateTime.getMonthValue();
        int year = localDateTime.getYear();
        // A month before the current one goes to next year. From June, 3 gives 1 Mar next year and
        // 9 gives 1 Sep this year.
        if (i <= monthValue) {
            year++;
        }
        return LocalDateTime.of(year, i, 1, 0, 0);
    }

    /**
     * Seconds roll over into the next minute: 12:30:40 with 10 gives 12:31:10, and with 50 gives
     * 12:30:50.
     */
    public static final LocalDateTime withSecond(LocalDateTime localDateTime, int i) {
        if (i < 0 || i >= 60) {
            throw new IllegalArgumentException("Invalid second: " + i);
        }
        if (localDateTime.getSecond() == i) {
            return localDateTime;
        }
        if (localDateTime.getSecond() > i) {
            return localDateTime.with(LocalTime.of(localDateTime.getHour(), localDateTime.getMinute(), i)).plusMinutes(1L);
        }
        return localDateTime.with(LocalTime.of(localDateTime.getHour(), localDateTime.getMinute(), i));
    }
}
