package app.ads.core;

import android.os.Build;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Utility methods to format dates.
 */
public abstract class DateFormats {
    /**
     * Formats the given date for the default locale.
     */
    public static String formatDate(long timestamp) {
        return formatDateInLocale(timestamp, Locale.getDefault());
    }


    /**
     * Formats the given date for the given locale.
     */
    public static String formatDateInLocale(long timestamp, Locale locale) {
        // From API 24 (N) the short and long forms use separate formats. Below it, both methods
        // use the same compat format, so their output can be identical.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return DateFormatProvider.getDateFormat(locale).format(new Date(timestamp));
        } else {
            return DateFormatProvider.getCompatFormat(locale).format(new Date(timestamp));
        }
    }

    /** Formats the year of the given timestamp in UTC. */
    public static String formatDateTimeAbbrev(long timestamp) {
        // FORMAT_UTC formats in UTC rather than the device time zone, so the year shown does not
        // shift for timestamps near midnight on New Year.
        return DateUtils.formatDateTime(
                null, timestamp, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_UTC);
    }

    /**
     * Formats the given date in long form for the default locale.
     */
    public static String formatLongDateTime(long timestamp) {
        return formatLongDateTimeInLocale(timestamp, Locale.getDefault());
    }

    /**
     * Formats the given date in long form for the given locale.
     */
    public static String formatLongDateTimeInLocale(long timestamp, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return DateFormatProvider.getLongDateFormat(locale).format(new Date(timestamp));
        } else {
            return DateFormatProvider.getCompatFormat(locale).format(new Date(timestamp));
        }
    }
}
