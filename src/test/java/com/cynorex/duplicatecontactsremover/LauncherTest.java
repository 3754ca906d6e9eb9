/*
 * Checks the launcher's start: that a saved dark theme reaches the activity's configuration, and
 * that without contact permissions it requests them instead of showing the home fragment.
 */
package com.cynorex.duplicatecontactsremover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.cynorex.duplicatecontactsremover.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void resetTheme() {
        // The default night mode is process-wide static state, so it is reset after each test to
        // keep the others unaffected.
        Seed.resetTheme();
    }

    @Test
    public void startAppliesTheSavedThemeAndShowsTheLauncher() throws Exception {
        Seed.contacts();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("themePref", "dark").commit();
        // onCreate runs again after the preference is saved, so the application applies the dark
        // theme before the activity is built.
        RuntimeEnvironment.getApplication().onCreate();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // The home fragment is resumed, meaning the permissions were granted and it was shown.
        assertTrue(activity.homeFragment.isResumed());
    }

    @Test
    public void startWithoutTheContactsPermissionsAsksForThemFirst() {
        // Nothing is seeded and no permission is granted, so the activity requests all three and
        // never adds the home fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertArrayEquals(MainActivity.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.homeFragment.isAdded());
    }
}
