package app.ads.core;

import com.cynorex.duplicatecontact.contactmerger.R;

/**
 * Names for the app's view ids.
 */
public class ViewIds {
    public static final int contact_list = R.id.contact_list;
    public static final int file_list = R.id.file_list;
    public static final int contact_photo = R.id.contact_photo;
    public static final int contact_title = R.id.contact_title;
    public static final int contact_subtitle = R.id.contact_subtitle;
    public static final int contact_check = R.id.contact_check;
}
