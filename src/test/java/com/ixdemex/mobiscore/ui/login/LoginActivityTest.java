/*
 * Checks the sign-in screen against the test server and the stored preferences. It covers live
 * checking of the email and password fields, email sign-in that merges favourites and picks the
 * next screen, server and network errors, the sign-up and reset links, and the Facebook, Google
 * and Twitter buttons. Social sign-in is driven by clicking a button and then handing a result
 * back to the activity, with any pending Facebook result or Google account set beforehand. The
 * public static helpers are shared with other screens' tests, as the reset tests reuse type and
 * snackbar.
 */
package com.ixdemex.mobiscore.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.data.models.Favourites.Favourite;
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity;
import com.ixdemex.mobiscore.ui.forgetPassword.ForgetPasswordActivity;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.login.view.LoginActivity;
import com.ixdemex.mobiscore.ui.register.view.RegistrationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class LoginActivityTest extends AppTestSupport {

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the TextInputLayout's error as a string, or null when none is set, so assertNull can
     * confirm the error was cleared.
     */
    public static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Looks up the Material snackbar's text view; null means no snackbar has been shown yet, which
     * lets tests wait for a non-null value.
     */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Consumes the next started intent and gives its class name, so a second call gives the intent
     * after it, or null.
     */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Answers the sign-in screen the button started, as the user leaving it would. */
    public static void returnFromSignIn(Activity activity, int resultCode) {
        // Feeds the started sign-in intent back with the given result code and no data, as a
        // finished activity would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, null);
    }

    private static void signIn(LoginActivity activity, String email, String password) {
        type(activity, R.id.email_et, email);
        type(activity, R.id.password_et, password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void fieldsAreCheckedAsTypedAndTheButtonWaitsForBoth() {
        LoginActivity activity = start();
        // Text is typed before it is cleared, so the field sees an edit down to empty and shows
        // the empty-email error.
        type(activity, R.id.email_et, "s");
        type(activity, R.id.email_et, "");
        assertEquals(activity.getString(R.string.email_empty), error(activity, R.id.email_et_container));
        type(activity, R.id.email_et, "sara@");
        assertEquals(activity.getString(R.string.invalid_email), error(activity, R.id.email_et_container));
        type(activity, R.id.email_et, "sara@mobiscore.example");
        assertNull(error(activity, R.id.email_et_container));
        // A valid email alone leaves the button disabled; it is enabled only while both fields
        // hold text.
        assertFalse(activity.findViewById(R.id.login_btn).isEnabled());
        type(activity, R.id.password_et, "g");
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
        type(activity, R.id.password_et, "");
        assertEquals(activity.getString(R.string.password_empty), error(activity, R.id.password_et_container));
        assertFalse(activity.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void signingInMergesTheFavouritesChosenBeforeSavesThemAndOpensMain() {
        // Sara follows league 1 and team 10 on the server; league 1 and team 12 were chosen on the device.
        prefs.setFavourites(Arrays.asList(new Favourite(1L, "league", null, null, null, true, false),
                new Favourite(12L, "team", null, null, null, true, false)));
        LoginActivity activity = start();
        signIn(activity, "sara@mobiscore.example", "goal2020");
        // Peeking leaves the intent in place, so next() can still consume and check it afterwards.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(activity));
        assertEquals("sara@mobiscore.example", prefs.getUser().getEmail());
        assertEquals("token-sara", prefs.getAuthToken());
        // League 1 is kept once, team 12 from the device comes before team 10 from the server, and
        // nothing is added to players. The saved list therefore holds three entries: league 1,
        // team 12 and team 10.
        assertEquals("{\"league\":[1],\"team\":[12,10],\"player\":[]}",
                server.data.getAsJsonObject("user_favourites").get("1").toString());
        assertEquals(3, prefs.getFavourites().size());
    }

    @Test
    public void withNoneChosenBeforeTheServersFavouritesDecideTheNextScreen() {
        LoginActivity activity = start();
        signIn(activity, "sara@mobiscore.example", "goal2020");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(activity));
        // With nothing chosen on the device, the server's list stays as it was with team 10 alone,
        // and following something leads to the main screen.
        assertEquals("[10]", server.data.getAsJsonObject("user_favourites").getAsJsonObject("1").get("team").toString());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity activity = start();
        signIn(activity, "sara@mobiscore.example", "goal2021");
        waitFor(() -> snackbar(activity) != null);
        assertEquals("Wrong email or password", snackbar(activity));
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void anUnreachableServerOffersARetry() {
        // With the server stopped, the request cannot connect, so the snackbar offers a retry
        // instead of showing a server message.
        server.stop();
        LoginActivity activity = start();
        signIn(activity, "sara@mobiscore.example", "goal2020");
        waitFor(() -> snackbar(activity) != null);
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.retry), action.getText().toString());
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void signUpAndForgotPasswordOpenTheirScreens() {
        LoginActivity activity = start();
        activity.findViewById(R.id.signup_tv).performClick();
        assertEquals(RegistrationActivity.class.getName(), next(activity));
        activity.findViewById(R.id.forget_password_tv).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), next(activity));
    }

    @Test
    public void facebookSignsInOnlyWithAResultHandedIn() {
        LoginActivity activity = start();
        activity.findViewById(R.id.login_facebook_iv).performClick();
        returnFromSignIn(activity, Activity.RESULT_OK);
        // No Facebook result is pending in this first round, so once the main looper is idled
        // nothing is signed in and no snackbar is shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(prefs.isLoggedIn());
        assertNull(snackbar(activity));

        // With a token set as pending, the same click and returned result complete the sign-in; an
        // account that follows nothing then leads to the favourites screen.
        LoginManager.setPendingResult(new LoginResult(new AccessToken("fb-yusuf")));
        activity.findViewById(R.id.login_facebook_iv).performClick();
        returnFromSignIn(activity, Activity.RESULT_OK);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("yusuf@mobiscore.example", prefs.getUser().getEmail());
        // Yusuf follows nothing and nothing was chosen on the device.
        assertEquals(NewFavouritesActivity.class.getName(), next(activity));
    }

    @Test
    public void googleSignsInWithTheAccountHandedIn() {
        LoginActivity activity = start();
        // The pending account is what the returned result hands to the screen, and the sign-in is
        // confirmed only through the stored login state.
        GoogleSignIn.setPendingAccount(new GoogleSignInAccount("google-sara"));
        activity.findViewById(R.id.login_google_iv).performClick();
        returnFromSignIn(activity, Activity.RESULT_OK);
        waitFor(() -> prefs.isLoggedIn());
    }

    @Test
    public void twitterWithoutASessionAndGoogleWithoutAnAccountDoNotSignIn() {
        LoginActivity activity = start();
        // Twitter has no session and Google has no pending account, so neither can sign in and the
        // sign-in failed message is shown.
        activity.findViewById(R.id.login_twitter_iv).performClick();
        returnFromSignIn(activity, Activity.RESULT_OK);
        activity.findViewById(R.id.login_google_iv).performClick();
        returnFromSignIn(activity, Activity.RESULT_OK);
        waitFor(() -> snackbar(activity) != null);
        assertEquals(activity.getString(R.string.sign_in_failed), snackbar(activity));
        assertFalse(prefs.isLoggedIn());
    }
}
