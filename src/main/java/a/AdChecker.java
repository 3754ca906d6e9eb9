/*
 * Ads count as enabled only while NetworkHelper finds a connected active network; each call checks
 * again and nothing is cached.
 */
package a;

import android.content.Context;

/**
 * Whether the older screens show ads: only while the device is online.
 */
public class AdChecker {
    public NetworkHelper networkHelper;

    public AdChecker(Context context) {
        networkHelper = new NetworkHelper(context);
    }

    public boolean isAdEnabled() {
        return networkHelper.isConnected();
    }
}
