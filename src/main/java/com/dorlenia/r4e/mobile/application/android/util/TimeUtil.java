/*
 * Formats instants with one pattern in the device's locale. The first overload uses the default
 * time zone, and the second uses the zone passed in.
 */
package com.dorlenia.r4e.mobile.application.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as the user reads them, e.g. "Dec 17, 2026 4:30 PM".
 */
public class TimeUtil {

    private static final String DATE_TIME_PATTERN = "MMM d, yyyy h:mm a";

    /**
     * A new formatter is made on each call, so no format instance is shared between threads.
     */
    public static String getFormattedTime(long timeInMillis) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(timeInMillis);
    }

    public static String getFormattedTime(Calendar calendar, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(calendar.getTime());
    }
}
