/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: a full-screen ad
 * that never fills. Every load reports ERROR_CODE_NO_FILL to its listener on the main thread, and
 * it is never loaded, so show() shows nothing. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Does not check that the ad unit id is set, while the SDK throws when it is missing.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }


    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
