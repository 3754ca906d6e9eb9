/*
 * Handles the back key by finishing the given activity at once, with no confirmation.
 */
package a;

import android.app.Activity;

/**
 * Back on the older duplicates screen closes it.
 */
public class ExitHelper {

    public static void handleBackPress(Activity activity) {
        activity.finish();
    }
}
