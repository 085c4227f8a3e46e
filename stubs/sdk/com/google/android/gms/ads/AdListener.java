/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: the listener the
 * app's ads get. Only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
