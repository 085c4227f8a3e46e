/*
 * Checks the language chooser. Its spinner offers three entries in the order Arabic, English,
 * French, and preselects the stored language or, when none is stored, the device locale. Choosing
 * another entry stores its code, sets the default locale and restarts the screen. Later tests
 * follow that restart into the rebuilt screen and the sign-in screen to check the French texts,
 * and check right-to-left layout for Arabic. Tests that change Locale.setDefault put English back
 * afterwards, because the default locale belongs to the whole process and would otherwise leak
 * into later tests.
 */
package com.ixdemex.mobiscore.ui.languageScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity;
import com.ixdemex.mobiscore.ui.languageScreen.view.LanguageActivity;
import com.ixdemex.mobiscore.ui.login.view.LoginActivity;
import com.ixdemex.mobiscore.ui.news.NewsReadMoreActivity;
import com.ixdemex.mobiscore.ui.register.view.RegistrationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

public class LanguageActivityTest extends AppTestSupport {

    private LanguageActivity start() {
        return Robolectric.buildActivity(LanguageActivity.class).setup().get();
    }

    /** The language screen as it restarts after a new user chooses French on it. */
    private LanguageActivity restartedAfterANewUserChoosesFrench() {
        LanguageActivity activity = start();
        ((Spinner) activity.findViewById(R.id.language_spinner)).setSelection(2);
        waitFor(() -> "fr".equals(prefs.getLanguage()));
        return Robolectric.buildActivity(LanguageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static int selection(LanguageActivity activity) {
        return ((Spinner) activity.findViewById(R.id.language_spinner)).getSelectedItemPosition();
    }

    @Test
    public void startsOnTheAppsObjectGraphWithTheThreeLanguages() {
        prefs.setLanguage("en");
        LanguageActivity activity = start();
        assertEquals(3, ((Spinner) activity.findViewById(R.id.language_spinner)).getCount());
        // Position 1 is English in the spinner's order of Arabic, English, French.
        assertEquals(1, selection(activity));
    }

    @Test
    public void preselectsTheStoredLanguageElseTheDevicesOne() {
        prefs.setLanguage("fr");
        assertEquals(2, selection(start()));
        // An empty stored language makes the screen fall back to the device locale, here Arabic at
        // position 0.
        prefs.setLanguage("");
        Locale.setDefault(new Locale("ar"));
        assertEquals(0, selection(start()));
        // The preselected device language counts as the first choice and is stored.
        assertEquals("ar", prefs.getLanguage());
        prefs.setLanguage("");
        // German is not offered, so the preselection falls back to English at position 1.
        Locale.setDefault(new Locale("de"));
        assertEquals(1, selection(start()));
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void choosingAnotherLanguageStoresItAndRestartsTheScreen() {
        prefs.setLanguage("en");
        LanguageActivity activity = start();
        ((Spinner) activity.findViewById(R.id.language_spinner)).setSelection(2);
        waitFor(() -> "fr".equals(prefs.getLanguage()));
        // The chosen language also becomes the process's default locale, which is why this test
        // resets it to English afterwards.
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertTrue(activity.isFinishing());
        assertEquals(LanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void aNewUserChoosingFrenchSeesTheRestartedScreenInFrench() {
        LanguageActivity restarted = restartedAfterANewUserChoosesFrench();
        String shown = texts(restarted.getWindow().getDecorView());
        // The locale is reset before the assertion so a failure cannot leave French behind, and
        // the collected texts serve as the failure message.
        Locale.setDefault(Locale.ENGLISH);
        assertTrue(shown, shown.contains("Créer un compte") && shown.contains("Commencer"));
    }

    @Test
    public void theSignInScreenOpenedAfterChoosingFrenchIsInFrench() {
        LanguageActivity restarted = restartedAfterANewUserChoosesFrench();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, clicked(restarted, R.id.sign_in_container)).setup().get();
        String shown = texts(login.getWindow().getDecorView());
        Locale.setDefault(Locale.ENGLISH);
        // The absence of the English text shows the sign-in screen uses the French resources, not
        // just a mix of the two.
        assertTrue(shown, shown.contains("Mot de passe oublié ?") && !shown.contains("Forgot password?"));
    }

    @Test
    public void arabicLaysTheWindowOutRightToLeft() {
        prefs.setLanguage("ar");
        // Arabic sets right-to-left on the window's decor view, and English sets left-to-right.
        assertEquals(View.LAYOUT_DIRECTION_RTL, start().getWindow().getDecorView().getLayoutDirection());
        prefs.setLanguage("en");
        assertEquals(View.LAYOUT_DIRECTION_LTR, start().getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void anEmptyDefaultLanguageBecomesArabicAndAnotherStays() {
        // Starting the screen fills an empty default language with Arabic; once a non-empty value
        // such as French is stored, starting again keeps it.
        prefs.setLanguage("en");
        start();
        assertEquals("ar", prefs.getDefaultLanguage());
        prefs.setDefaultLanguage("fr");
        start();
        assertEquals("fr", prefs.getDefaultLanguage());
    }

    @Test
    public void eachLinkOpensItsScreen() {
        prefs.setLanguage("en");
        LanguageActivity activity = start();
        assertEquals(RegistrationActivity.class.getName(), clicked(activity, R.id.create_account_btn).getComponent().getClassName());
        Intent favourites = clicked(activity, R.id.start_now_btn);
        assertEquals(NewFavouritesActivity.class.getName(), favourites.getComponent().getClassName());
        // The start-now intent is checked only by finding the league type's value somewhere in its
        // extras, not under a named key.
        assertTrue(favourites.getExtras().toString().contains(NewFavouritesActivity.FavouriteType.LEAGUE.getValue()));
        assertEquals(LoginActivity.class.getName(), clicked(activity, R.id.sign_in_container).getComponent().getClassName());
        Intent terms = clicked(activity, R.id.tv_terms);
        assertEquals(NewsReadMoreActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(activity.getString(R.string.terms_url), terms.getStringExtra(NewsReadMoreActivity.companion.getUrlKey()));
        assertEquals(activity.getString(R.string.privacy_url),
                clicked(activity, R.id.tv_privacy).getStringExtra(NewsReadMoreActivity.companion.getUrlKey()));
    }

    /**
     * Taps the view and returns the intent it started, or null if it started none; reading the
     * intent also consumes it.
     */
    private static Intent clicked(LanguageActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
