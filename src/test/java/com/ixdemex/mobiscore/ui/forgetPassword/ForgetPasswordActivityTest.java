/*
 * Drives the password-reset screen end to end against the test server. An email request moves the
 * screen from its email step to its code step, and a code plus a new password then resets the
 * account. The helpers chain these steps, and the checks read both the screen and the server's
 * stored user record to see what changed.
 */
package com.ixdemex.mobiscore.ui.forgetPassword;

import static com.ixdemex.mobiscore.ui.login.LoginActivityTest.snackbar;
import static com.ixdemex.mobiscore.ui.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ui.login.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPasswordActivityTest extends AppTestSupport {

    /**
     * Builds a fresh screen, enters the email and taps send; callers must wait for the outcome,
     * because the click only starts the request.
     */
    private static ForgetPasswordActivity requestCodeFor(String email) {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.verification_email_et)).setText(email);
        activity.findViewById(R.id.send_code_btn).performClick();
        return activity;
    }

    @Test
    public void aKnownEmailGoesOnToTheCodeStep() {
        ForgetPasswordActivity activity = requestCodeFor("sara@mobiscore.example");
        // Reaching the code step also hides the email step, so exactly one step is visible at a
        // time.
        waitFor(() -> activity.findViewById(R.id.code_step).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.email_step).getVisibility());
    }

    @Test
    public void anUnknownEmailShowsTheServersError() {
        ForgetPasswordActivity activity = requestCodeFor("nobody@mobiscore.example");
        waitFor(() -> snackbar(activity) != null);
        assertEquals("No account with this email", snackbar(activity));
        // A refused email keeps the email step visible, so the user can correct the address and
        // send again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_step).getVisibility());
    }

    /**
     * A null code means the right code: the one the server stored on the first user, read back at
     * call time. The code step must be showing before its fields are typed into.
     */
    private ForgetPasswordActivity resetWithCode(String code) {
        ForgetPasswordActivity activity = requestCodeFor("sara@mobiscore.example");
        waitFor(() -> activity.findViewById(R.id.code_step).getVisibility() == View.VISIBLE);
        type(activity, R.id.verification_code_et, code == null ? sara().get("reset_code").getAsString() : code);
        type(activity, R.id.new_password_et, "newgoal2021");
        activity.findViewById(R.id.reset_password_btn).performClick();
        return activity;
    }

    private com.google.gson.JsonObject sara() {
        // The first entry of the server's users array is the account that every reset test acts
        // on.
        return server.data.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void theMailedCodeSetsTheNewPasswordAndClosesTheScreen() {
        ForgetPasswordActivity activity = resetWithCode(null);
        // Signing in with the new password proves the change reached the server, and the stored
        // code being gone shows that a code is used only once.
        waitFor(activity::isFinishing);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email_et, "sara@mobiscore.example");
        type(login, R.id.password_et, "newgoal2021");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> prefs.isLoggedIn());
        assertFalse(sara().has("reset_code"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        ForgetPasswordActivity activity = resetWithCode("wrong");
        waitFor(() -> snackbar(activity) != null);
        assertEquals("Wrong code", snackbar(activity));
        assertFalse(activity.isFinishing());
        // A refused code leaves the stored password exactly as it was and keeps the screen open.
        assertEquals("goal2020", sara().get("password").getAsString());
    }
}
