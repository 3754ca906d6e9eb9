package app.ads.core;

import com.cynorex.duplicatecontact.contactmerger.R;

/**
 * Names for the app's images.
 */
public class Icons {
    public static final int defaultContactPhoto = R.drawable.default_contact_photo;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int notificationIcon = R.drawable.ic_notification;
}
