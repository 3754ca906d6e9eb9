/*
 * Creates, shows and dismisses an indeterminate ProgressDialog; showProgress returns the dialog so
 * the caller can later pass it to dismiss.
 */
package app.ads.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The busy dialog shown while contacts are exported.
 */
public class DialogUtil {

    public static Dialog create(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Dialog showProgress(Context context, String message, boolean cancelable) {
        Dialog dialog = create(context, message, cancelable);
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        // A null dialog or one that is no longer showing is left alone, so calling dismiss twice
        // does no harm.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
