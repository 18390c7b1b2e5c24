/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the members the
 * screens call, with no network and no ads.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
