/*
 * Stand-in for Twitter Kit's TwitterAuthClient (Twitter Kit can't be had here). authorize starts a
 * Twitter screen for a result; when the result comes back, the sign-in succeeds only with a session
 * a test or the start command handed in beforehand through setPendingSession, and fails otherwise.
 * No token is made up.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /** The request code of the Twitter authorize screen, as Twitter Kit uses it. */
    private static final int REQUEST_CODE = 140;
    private static TwitterSession pendingSession;
    private Callback<TwitterSession> callback;

    /** Hands in the session the next Twitter sign-in completes with. */
    public static void setPendingSession(TwitterSession session) {
        pendingSession = session;
    }

    /**
     * A null activity or callback is accepted here, while Twitter Kit rejects both.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    /**
     * The intent is ignored here, while Twitter Kit reads the token from it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        TwitterSession session = pendingSession;
        pendingSession = null;
        Callback<TwitterSession> waiting = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && session != null) {
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            waiting.success(new Result<>(session));
        } else {
            waiting.failure(new TwitterException("Authorization failed"));
        }
    }
}
