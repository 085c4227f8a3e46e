/* Stand-in for Twitter Kit's TwitterSession. */
package com.twitter.sdk.android.core;

public class TwitterSession extends Session<TwitterAuthToken> {
    public TwitterSession(TwitterAuthToken authToken) {
        super(authToken);
    }
}
