/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: an ad request.
 * Only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The ad server had no ad to give; the stand-in always answers this. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
