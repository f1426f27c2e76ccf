package com.jalrotro.kommander.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day (hour, minute, second), for API levels without java.time. Gson reads and writes it
 * as {"hour":8,"minute":30,"second":0}.
 */
public class LocalTime implements Comparable<LocalTime> {
    public static final LocalTime MAX = new LocalTime(23, 59, 59);

    private int hour;
    private int minute;
    private int second;

    private LocalTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public static LocalTime now() {
        Calendar c = Calendar.getInstance();
        return new LocalTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public int toSecondOfDay() {
        return hour * 3600 + minute * 60 + second;
    }

    @Override
    public int compareTo(LocalTime o) {
        return Integer.compare(toSecondOfDay(), o.toSecondOfDay());
    }

    /**
     * "HH:mm", or "HH:mm:ss" when the seconds are not 0.
     */
    @Override
    public String toString() {
        return second == 0 ? String.format(Locale.ROOT, "%02d:%02d", hour, minute)
                : String.format(Locale.ROOT, "%02d:%02d:%02d", hour, minute, second);
    }
}
