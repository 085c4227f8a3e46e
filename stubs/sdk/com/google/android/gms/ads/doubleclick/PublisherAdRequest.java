/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: a publisher ad
 * request. Only the members the app calls.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
