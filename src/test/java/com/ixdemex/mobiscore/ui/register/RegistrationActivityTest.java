/*
 * Checks RegistrationActivity's form validation, sign-up against the test server, where it
 * navigates afterwards, server errors, the login label and Twitter sign-up. Typing, error reading,
 * snackbar text, next-activity lookup and returning from a sign-in screen are reused from
 * LoginActivityTest. signUp fills all three fields before pressing the button. Tests that reach
 * the server wait for the next started activity or the snackbar before asserting, because the
 * answer arrives asynchronously.
 */
package com.ixdemex.mobiscore.ui.register;

import static com.ixdemex.mobiscore.ui.login.LoginActivityTest.error;
import static com.ixdemex.mobiscore.ui.login.LoginActivityTest.next;
import static com.ixdemex.mobiscore.ui.login.LoginActivityTest.returnFromSignIn;
import static com.ixdemex.mobiscore.ui.login.LoginActivityTest.snackbar;
import static com.ixdemex.mobiscore.ui.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.data.models.Favourites.Favourite;
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.register.view.RegistrationActivity;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class RegistrationActivityTest extends AppTestSupport {

    private static RegistrationActivity start() {
        return Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private static void signUp(RegistrationActivity activity, String email, String password) {
        type(activity, R.id.email_et, email);
        type(activity, R.id.password_et, password);
        // The confirm field gets the same password, so the mismatch rule never fires during
        // signUp.
        type(activity, R.id.confirm_password_et, password);
        activity.findViewById(R.id.signup_btn).performClick();
    }

    @Test
    public void fieldRulesShowTheirErrorsAndTheButtonWaitsForAllValid() {
        RegistrationActivity activity = start();
        // Typing a character and then clearing it produces the empty-field case through an edit,
        // which is what shows the required-field error.
        type(activity, R.id.email_et, "n");
        type(activity, R.id.email_et, "");
        assertEquals(activity.getString(R.string.required_field), error(activity, R.id.email_et_container));
        type(activity, R.id.email_et, "new@");
        assertEquals(activity.getString(R.string.invalid_email), error(activity, R.id.email_et_container));
        type(activity, R.id.email_et, "new@mobiscore.example");
        assertNull(error(activity, R.id.email_et_container));
        type(activity, R.id.password_et, "a");
        type(activity, R.id.password_et, "");
        assertEquals(activity.getString(R.string.required_field), error(activity, R.id.password_et_container));
        // "abc1" has only four characters and fails the length rule; "12345678" is long enough but
        // all digits and fails the numeric rule; "abcd1234" mixes letters and digits and passes.
        type(activity, R.id.password_et, "abc1");
        assertEquals(activity.getString(R.string.password_min_length), error(activity, R.id.password_et_container));
        type(activity, R.id.password_et, "12345678");
        assertEquals(activity.getString(R.string.password_numeric), error(activity, R.id.password_et_container));
        type(activity, R.id.password_et, "abcd1234");
        assertNull(error(activity, R.id.password_et_container));
        // The confirm field still shows no error before anything is typed in it.
        assertNull(error(activity, R.id.confirm_password_et_container));
        type(activity, R.id.confirm_password_et, "a");
        type(activity, R.id.confirm_password_et, "");
        assertEquals(activity.getString(R.string.required_field), error(activity, R.id.confirm_password_et_container));
        // A mismatch marks both password fields and keeps the button disabled until the two match.
        type(activity, R.id.confirm_password_et, "abcd1235");
        assertEquals(activity.getString(R.string.passwords_dont_match), error(activity, R.id.password_et_container));
        assertEquals(activity.getString(R.string.passwords_dont_match), error(activity, R.id.confirm_password_et_container));
        assertFalse(activity.findViewById(R.id.signup_btn).isEnabled());
        type(activity, R.id.confirm_password_et, "abcd1234");
        assertNull(error(activity, R.id.confirm_password_et_container));
        assertTrue(activity.findViewById(R.id.signup_btn).isEnabled());
    }

    @Test
    public void signUpRegistersTheUserAndOpensTheFavouritesPicker() {
        RegistrationActivity activity = start();
        signUp(activity, "new@mobiscore.example", "abcd1234");
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFavouritesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("league", intent.getStringExtra("type"));
        // The flags are exactly NEW_TASK and CLEAR_TASK, so the picker starts a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(activity.isFinishing());
        assertEquals("new@mobiscore.example", prefs.getUser().getEmail());
        // The server's users array now holds the new email.
        assertTrue(server.data.getAsJsonArray("users").toString().contains("\"email\":\"new@mobiscore.example\""));
    }

    @Test
    public void withFavouritesOnTheDeviceSignUpSyncsThemAndOpensMain() {
        // A league favourite with id 2 is stored on the device before signing up.
        prefs.setFavourites(Collections.singletonList(new Favourite(2L, "league", null, null, null, true, false)));
        RegistrationActivity activity = start();
        signUp(activity, "new@mobiscore.example", "abcd1234");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(activity));
        // The new user is the third.
        waitFor(() -> server.data.getAsJsonObject("user_favourites").has("3"));
        // The local league 2 is posted under the new user's id 3, with empty team and player
        // lists.
        assertEquals("{\"league\":[2],\"team\":[],\"player\":[]}", server.data.getAsJsonObject("user_favourites").get("3").toString());
    }

    @Test
    public void aRegisteredEmailShowsTheServersError() {
        RegistrationActivity activity = start();
        // This email already exists on the server, so sign-up fails and the user stays logged out.
        signUp(activity, "sara@mobiscore.example", "abcd1234");
        waitFor(() -> snackbar(activity) != null);
        assertEquals("This email is already registered", snackbar(activity));
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void theLoginLabelGoesBack() {
        RegistrationActivity activity = start();
        activity.findViewById(R.id.login_label).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twitterSignsUpOnlyWithASessionHandedIn() {
        RegistrationActivity activity = start();
        activity.findViewById(R.id.login_twitter_iv).performClick();
        // Returning OK with no pending session does not log anyone in.
        returnFromSignIn(activity, Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isLoggedIn());

        // Setting a pending session before the click hands the sign-in client a session, and
        // sign-up then proceeds to the favourites picker.
        TwitterAuthClient.setPendingSession(new TwitterSession(new TwitterAuthToken("tw-new", "tw-secret")));
        activity.findViewById(R.id.login_twitter_iv).performClick();
        returnFromSignIn(activity, Activity.RESULT_OK);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NewFavouritesActivity.class.getName(), next(activity));
        assertEquals("twitter user", prefs.getUser().getName());
    }
}
