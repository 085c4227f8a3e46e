/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook login can't be had here). A login starts a
 * Facebook screen for a result; when that result comes back through the activity's CallbackManager,
 * the login succeeds only with a result a test or the start command handed in beforehand through
 * setPendingResult, and is cancelled otherwise. No token is made up.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    /** The request code of the Facebook login screen, as the SDK uses it. */
    static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private static LoginResult pendingResult;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Hands in the result the next Facebook login completes with. */
    public static void setPendingResult(LoginResult result) {
        pendingResult = result;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((ResultHandler) callbackManager).callback = callback;
    }

    /**
     * The permissions are ignored here, while the SDK requests them from Facebook.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The CallbackManager that Factory.create() gives. */
    public static final class ResultHandler implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return false;
            }
            // The result intent is ignored here, while the SDK reads the login outcome from it.
            LoginResult result = pendingResult;
            pendingResult = null;
            if (resultCode == Activity.RESULT_OK && result != null) {
                AccessToken.setCurrentAccessToken(result.getAccessToken());
                callback.onSuccess(result);
            } else {
                callback.onCancel();
            }
            return true;
        }
    }
}
