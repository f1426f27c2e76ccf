package com.jalrotro.kommander.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar date (year, month 1-12, day), for API levels without java.time. Gson reads and writes
 * it as {"year":2024,"month":3,"day":7}. Weeks start on Sunday: getDayOfWeek() is 0 for Sunday to 6
 * for Saturday, and weekOfEpochYear() counts such weeks from the week of 1970-01-01 (week 0).
 */
public class LocalDate {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private int year;
    private int month;
    private int day;

    private LocalDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static LocalDate of(int year, int month, int day) {
        return new LocalDate(year, month, day);
    }

    public static LocalDate now() {
        Calendar c = Calendar.getInstance();
        return of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static LocalDate ofEpochDay(long epochDay) {
        Calendar c = utc();
        c.setTimeInMillis(epochDay * DAY_MS);
        return of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The seven dates, Sunday to Saturday, of the week numbered as in weekOfEpochYear().
     */
    public static LocalDate[] ofWeeks(int week) {
        LocalDate[] dates = new LocalDate[7];
        long sunday = week * 7L - 4; // 1970-01-01 was a Thursday
        for (int i = 0; i < 7; i++) dates[i] = ofEpochDay(sunday + i);
        return dates;
    }

    private static Calendar utc() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        return c;
    }

    public long toEpochDay() {
        Calendar c = utc();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / DAY_MS; // an exact multiple: UTC midnight
    }

    public int weekOfEpochYear() {
        return (int) ((toEpochDay() + 4 - getDayOfWeek()) / 7);
    }

    public int getDayOfWeek() {
        return (int) (((toEpochDay() + 4) % 7 + 7) % 7);
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return day;
    }

    /**
     * Formats with a SimpleDateFormat pattern; an empty pattern gives toString().
     */
    public String toString(String pattern) {
        if (pattern.isEmpty()) return toString();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(toEpochDay() * DAY_MS);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocalDate)) return false;
        LocalDate d = (LocalDate) o;
        return year == d.year && month == d.month && day == d.day;
    }

    @Override
    public int hashCode() {
        return (year << 9) + (month << 5) + day;
    }
}
