/* Stand-in for Twitter Kit's Session: a signed-in user's token. */
package com.twitter.sdk.android.core;

public class Session<T> {
    private final T authToken;

    public Session(T authToken) {
        this.authToken = authToken;
    }

    public T getAuthToken() {
        return authToken;
    }
}
