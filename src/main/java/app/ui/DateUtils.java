/*
 * Computes day and month boundaries in the default time zone with Calendar, and formats timestamps
 * with SimpleDateFormat in the locale from LocaleManager. Time patterns follow the device's
 * 12/24-hour system setting, read through AppContext's application, so setApplication must have
 * run before any pattern is built.
 */
package app.ui;

import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private static boolean is24HourFormat() {

        // The setting can be unset, giving null, which counts as 12-hour here.
        String value = Settings.System.getString(AppContext.getApplication().getContentResolver(), Settings.System.TIME_12_24);
        return "24".equals(value);
    }

    public static long getMonthStart() {
        Calendar calendar = Calendar.getInstance();
        // Zeroing every field below the month gives midnight at the start of day 1 of the current
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDayStart(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        // Same truncation as getDayStart, applied to the current moment.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDayEnd(long startTimestamp) {
        // Adds a fixed 86,399,999 ms, so a start of 00:00:00.000 maps to 23:59:59.999 of the same
        // day.
        return getDayStart(startTimestamp) + 24 * 60 * 60 * 1000 - 1;
    }

    public static String formatDay(long timestamp) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd", getLocale());
        return dateFormat.format(new Date(timestamp));
    }
    
    public static String formatTime(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(getTimePattern(), getLocale());
        return dateFormat.format(new Date(timestamp));
    }

    public static String formatTimeWithSeconds(long timestamp) {
        // Gives, with an English locale, "14:05:09 Mar 7" in 24-hour mode or "02:05:09 PM Mar 7"
        // otherwise.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getTimeSecondPattern() + " MMM d", getLocale());
        return dateFormat.format(new Date(timestamp));
    }

    public static String formatMonthDayTime(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, " + getTimePattern(), getLocale());
        return dateFormat.format(new Date(timestamp));
    }

    public static String formatMonthDayYear(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", getLocale());
        return dateFormat.format(new Date(timestamp));
    }
    
    public static String formatMonthDayYearTime(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy " + getTimePattern(), getLocale());
        return dateFormat.format(new Date(timestamp));
    }

    public static String formatMonthYear(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, yyyy", getLocale());
        return dateFormat.format(new Date(timestamp));
    }

    public static String getTimePattern() {
        // "hh" runs 01–12 and "aa" adds the AM/PM marker, while "HH" runs 00–23.
        return is24HourFormat() ? "HH:mm" : "hh:mm aa";
    }

    public static String getTimeSecondPattern() {
        return is24HourFormat() ? "HH:mm:ss" : "hh:mm:ss aa";
    }

    private static Locale getLocale() {
        return LocaleManager.INSTANCE.getLocale();
    }
}
