/*
 * Stand-in for Google Sign-In's GoogleSignIn (Google Sign-In can't be had here). The result of the
 * sign-in screen gives an account only when a test or the start command handed one in beforehand
 * through setPendingAccount; otherwise the task fails with the SDK's "sign-in cancelled" status.
 * No token is made up. Task, Tasks, ApiException and Status are the real Play services classes.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount pendingAccount;

    /** Hands in the account the next Google sign-in completes with. */
    public static void setPendingAccount(GoogleSignInAccount account) {
        pendingAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The intent is ignored here, while the SDK reads the account or the error from it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = pendingAccount;
        pendingAccount = null;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(account);
    }
}
