/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the members the
 * screens call, with no network and no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads, so it is never shown. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        // Always false here, unlike the real SDK once an ad loads.
        return false;
    }

    public void show() {
    }
}
