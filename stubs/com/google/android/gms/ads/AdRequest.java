package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request, an ad service that is not rebuilt here.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
