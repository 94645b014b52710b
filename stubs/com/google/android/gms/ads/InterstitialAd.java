/*
 * Stand-in for the ad service's full-screen ad, which is neither rebuilt nor served here: an ad is
 * never loaded, so isLoaded() is false and callers go straight on.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false, unlike a loaded ad.
        return false;
    }

    public void show() {
    }
}
