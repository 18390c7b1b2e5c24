/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the members the
 * screens call, with no network and no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * initialize never calls the listener, unlike the real SDK.
 */
public class MobileAds {

    /** Nothing to start: the stand-in never loads an ad. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
