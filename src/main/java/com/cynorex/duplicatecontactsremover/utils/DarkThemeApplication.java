/*
 * At startup, applies the theme named by the themePref preference, falling back to "default", then
 * opens the private "Duplicate Remover" preferences file and keeps it and one editor in static
 * fields for use elsewhere.
 */
package com.cynorex.duplicatecontactsremover.utils;

import app.ads.core.AppTheme;
import app.ads.core.ThemeHelper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DarkThemeApplication extends Application {
    public static AppTheme themeDefault;
    public static AppTheme themeDark;
    public static AppTheme themeLight;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate() {
        super.onCreate();

        String prefValue = PreferenceManager.getDefaultSharedPreferences(this).getString("themePref", "default");
        // The theme is applied before any activity is created.
        ThemeHelper.applyTheme(prefValue);

        // The shared static editor needs apply or commit before changes persist.
        prefs = getApplicationContext().getSharedPreferences("Duplicate Remover", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
}
