package app.ads.core;

import com.cynorex.duplicatecontact.contactmerger.R;

/**
 * Names for the app's layouts.
 */
public class LayoutIds {
    public static final int fragment_duplicate_contact_home = R.layout.fragment_duplicate_contact_home;
    public static final int fragment_recover_contact = R.layout.fragment_recover_contact;
    public static final int contact_row = R.layout.contact_row;
}
