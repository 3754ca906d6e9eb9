/*
 * Application subclass that records itself in a static field when created and holds the ad
 * request, the interstitials and the per-screen flags shared by activities.
 */
package com.cynorex.duplicatecontact.contactmerger.helper;

import android.content.Context;

import com.cynorex.duplicatecontactsremover.utils.DarkThemeApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application object. The older screens keep their shared ad request and interstitials here.
 */
public class MyApp extends DarkThemeApplication {
    /**
     * Set in onCreate. getInstance also fills it from the application context if it is read before
     * onCreate has run.
     */
    public static MyApp instance;

    public AdRequest adRequest;
    public InterstitialAd mainInterstitial;
    public InterstitialAd recoverInterstitial;
    public InterstitialAd interstitialAd;
    // Which screens may show an interstitial: main, recover, settings, backup.
    public boolean isFirst = true;
    public boolean isSecond = true;
    public boolean isThird = true;
    public boolean isForth = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The cast requires the application class to be MyApp; any other application class makes it
     * throw ClassCastException.
     */
    public static MyApp getInstance(Context context) {
        if (instance == null) {
            instance = (MyApp) context.getApplicationContext();
        }
        return instance;
    }
}
