package com.ixdemex.mobiscore.ui.forgetPassword;

import static com.ixdemex.mobiscore.ui.login.LoginActivityTest.snackbar;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPasswordActivityTest extends AppTestSupport {

    private static ForgetPasswordActivity requestCodeFor(String email) {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.verification_email_et)).setText(email);
        activity.findViewById(R.id.send_code_btn).performClick();
        return activity;
    }

    @Test
    public void aKnownEmailGoesOnToTheCodeStep() {
        ForgetPasswordActivity activity = requestCodeFor("sara@mobiscore.example");
        waitFor(() -> activity.findViewById(R.id.code_step).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.email_step).getVisibility());
    }

    @Test
    public void anUnknownEmailShowsTheServersError() {
        ForgetPasswordActivity activity = requestCodeFor("nobody@mobiscore.example");
        waitFor(() -> snackbar(activity) != null);
        assertEquals("No account with this email", snackbar(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_step).getVisibility());
    }
}
