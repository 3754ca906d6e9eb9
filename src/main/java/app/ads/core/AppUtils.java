/*
 * Static helpers used across screens: flags and use counters kept in a private preferences file
 * named "Duplicate Remover", user settings read from the default shared preferences, a toast that
 * can be posted from any thread, a timestamp for file names, and a PendingIntent builder.
 */
package app.ads.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * The time to the millisecond, so two backups never share a name.
     */
    public static String fileSuffix() {
        // Locale.US keeps the digits ASCII in any device language; the pattern gives date,
        // underscore, 24-hour time, underscore and milliseconds.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static void setFlag(Context context, int flag, boolean value) {
        if (context != null) {
            // The key is "flag" followed by the number, so flag 3 is stored as "flag3"; with a
            // null context nothing is written.
            context.getSharedPreferences("Duplicate Remover", Context.MODE_PRIVATE).edit().putBoolean("flag" + flag, value).apply();
        }
    }

    /**
     * Counts one more use of counter n and stores flag n.
     */
    public static void incrementCounter(Context context, int counter, boolean flag) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Duplicate Remover", Context.MODE_PRIVATE);
            // Counting starts from 0 when the key is missing, so the first call stores 1 under
            // "counter" followed by the number.
            prefs.edit().putInt("counter" + counter, prefs.getInt("counter" + counter, 0) + 1).apply();
            setFlag(context, counter, flag);
        }
    }

    /**
     * Shown on the main thread, so the export's background work may call it too.
     */
    public static void showToast(final Context context, final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public static String getEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("emailAddress", null);
    }

    public static String getExportFormat(Context context) {
        // The format is stored as a string and defaults to "0".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("exportFormat", "0");
    }

    public static boolean isBackupEnabled(Context context) {
        // Backup before delete stays on unless the user has turned it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("backupBeforeDelete", true);
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent) {
        // With FLAG_UPDATE_CURRENT, a second call with the same request code updates the extras of
        // the existing PendingIntent; FLAG_IMMUTABLE stops receivers from filling in the intent.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
