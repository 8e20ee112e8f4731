package com.zenmelin.wolf.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for chat times, in the device time zone.
 */
public class DateUtils {

    /**
     * Date and time, e.g. "2018-05-31 14:05"; used for the day header in chat.
     */
    public static String formatDate(Date date) {
        // SimpleDateFormat is not thread-safe, so a new one per call keeps this usable from any
        // thread.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Time of day only, e.g. "14:05".
     */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * True when both millisecond times fall on the same calendar day.
     */
    public static boolean isSameDay(long time1, long time2) {
        // Both calendars use the device's default zone, so the same pair of times can compare
        // differently on devices in other zones.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
