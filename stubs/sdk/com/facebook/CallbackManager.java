/*
 * Stand-in for the Facebook SDK's CallbackManager: the activity hands it its results, and it passes
 * the Facebook login's result on to the callback registered with LoginManager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new LoginManager.ResultHandler();
        }
    }
}
