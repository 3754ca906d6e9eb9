package app.ads.core;

import com.cynorex.duplicatecontact.contactmerger.R;

/**
 * Names for the app's preference screens.
 */
public class PreferenceXml {
    public static final int settings = R.xml.settings;
}
