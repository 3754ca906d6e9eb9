/*
 * Maps a stored theme string onto AppCompat's process-wide default night mode, which AppCompat
 * activities then pick up for their configuration.
 */
package app.ads.core;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the themePref value: "light", "dark", or anything else to follow the system.
 */
public class ThemeHelper {
    public static void applyTheme(String theme) {
        // The literal is compared first, so a null theme falls through to following the system
        // instead of throwing.
        if ("light".equals(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if ("dark".equals(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
