/*
 * Tests SettingsActivity. It checks which account rows show for signed-out and signed-in users,
 * and that logout clears the stored user, the token and the social sessions. It also checks that
 * the language, content language, time zone and dark mode controls read and write the preferences,
 * and where the link and navigation rows lead. Each test sets preferences first and then builds a
 * fresh activity with start(), so the screen reflects the state at creation. A Geocoder shadow
 * fixes the country found for the last known location and records which thread asked. resetGlobals
 * restores the default locale and night mode, which some tests change for the whole process.
 */
package com.ixdemex.mobiscore.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.AccessToken;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.data.models.User;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.login.view.LoginActivity;
import com.ixdemex.mobiscore.ui.notification.NotificationSettingsActivity;
import com.ixdemex.mobiscore.ui.register.view.RegistrationActivity;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SettingsActivityTest extends AppTestSupport {
    /**
     * Application context used to reach the LocationManager, whose shadow is given a last known
     * location.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A geocoder that places every location in Saudi Arabia, and notes whether the main thread asked. */
    @Implements(Geocoder.class)
    public static class SaudiGeocoder {
        /**
         * Null means the geocoder has not been asked yet. The field is static and outlives a test,
         * so the location test resets it before starting the activity.
         */
        static Boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Records whether the lookup ran on the main looper. The location test asserts false,
            // so the activity must geocode off the main thread.
            askedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.US);
            // Any coordinates yield one address with country code SA. The location test expects
            // this to select content language position 0 and store "ar".
            address.setCountryCode("SA");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void english() {
        // Every test starts with "en" as the app language, so spinner positions are predictable;
        // the language spinner then starts at position 1.
        prefs.setLanguage("en");
    }

    @After
    public void resetGlobals() {
        // Locale.setDefault and AppCompatDelegate.setDefaultNightMode are process-wide statics.
        // They are restored after every test so later tests start from English and the system
        // night mode.
        Locale.setDefault(Locale.ENGLISH);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static int visibility(SettingsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static Spinner spinner(SettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    private void signIn() {
        // A signed-in state here means both a stored user and a stored auth token.
        prefs.setUser(new User(1, "Sam", "sam@example.com", "tok"));
        prefs.setAuthToken("tok");
    }

    @Test
    public void signedOutShowsSignInAndSignedInShowsTheEmailAndLogout() {
        SettingsActivity out = start();
        assertEquals(View.VISIBLE, visibility(out, R.id.signIn_btn));
        assertEquals(View.VISIBLE, visibility(out, R.id.dont_have_account_container));
        assertEquals(View.GONE, visibility(out, R.id.logout_tv));
        // The first activity was built signed out. The test builds a second one after signing in
        // instead of expecting the first screen to change.
        signIn();
        SettingsActivity in = start();
        assertEquals(View.GONE, visibility(in, R.id.signIn_btn));
        assertEquals(View.GONE, visibility(in, R.id.create_account_label));
        assertEquals(View.VISIBLE, visibility(in, R.id.logout_tv));
        assertEquals("sam@example.com", ((TextView) in.findViewById(R.id.email_tv)).getText().toString());
    }

    @Test
    public void logoutClearsTheSessionsAndShowsTheSignedOutRows() {
        signIn();
        // Facebook and Twitter sessions are also set, so the single logout click can be seen to
        // clear all of them.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token"));
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("t", "s")));
        SettingsActivity activity = start();
        activity.findViewById(R.id.logout_tv).performClick();
        assertNull(prefs.getUser());
        // Logout leaves the token as an empty string, not null.
        assertEquals("", prefs.getAuthToken());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertEquals(View.VISIBLE, visibility(activity, R.id.signIn_btn));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dont_have_account_container));
        assertEquals(View.GONE, visibility(activity, R.id.logout_tv));
        assertEquals(View.GONE, visibility(activity, R.id.email_tv));
    }

    @Test
    public void choosingAnotherAppLanguageStoresItAndRestartsHome() {
        SettingsActivity activity = start();
        // Runs pending main-looper tasks before the initial selection is read, so the later
        // setSelection(2) is the only change made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, spinner(activity, R.id.language_spinner).getSelectedItemPosition());
        assertFalse(activity.isFinishing());
        // Position 2 stores "fr". It also changes the default locale, finishes settings and starts
        // MainActivity, which the next assertions check in turn.
        spinner(activity, R.id.language_spinner).setSelection(2);
        waitFor(() -> "fr".equals(prefs.getLanguage()));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStoredContentLanguageIsPreselectedAndAChoiceStored() {
        // A stored "fr" preselects content position 2, and choosing position 0 then stores "ar".
        prefs.setContentLanguage("fr");
        SettingsActivity activity = start();
        assertEquals(2, spinner(activity, R.id.content_language_spinner).getSelectedItemPosition());
        spinner(activity, R.id.content_language_spinner).setSelection(0);
        waitFor(() -> "ar".equals(prefs.getContentLanguage()));
    }

    @Test
    public void withNoContentLanguageItFollowsTheAppLanguageWithoutLocationPermission() {
        // No content language is stored and no location permission is granted, so the content
        // language becomes the app language, "fr".
        prefs.setLanguage("fr");
        start();
        waitFor(() -> "fr".equals(prefs.getContentLanguage()));
    }

    @Test
    @Config(shadows = SaudiGeocoder.class)
    public void withNoContentLanguageItFollowsTheDevicesCountryWherePermitted() {
        // The granted permission plus a network last-known location let the activity look up a
        // country. The coordinates do not matter because the shadow geocoder ignores them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(24.7);
        location.setLongitude(46.7);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // Cleared right before start, so the wait below passes only once this activity has called
        // the geocoder.
        SaudiGeocoder.askedOnMainThread = null;
        SettingsActivity activity = start();
        waitFor(() -> SaudiGeocoder.askedOnMainThread != null);
        assertFalse(SaudiGeocoder.askedOnMainThread);
        assertEquals(0, spinner(activity, R.id.content_language_spinner).getSelectedItemPosition());
        waitFor(() -> "ar".equals(prefs.getContentLanguage()));
    }

    @Test
    public void timeZonesListRegionZonesWithTheStoredOnePreselected() {
        prefs.setTimeZone("Europe/Paris");
        SettingsActivity activity = start();
        Spinner zones = spinner(activity, R.id.timezone_spinner);
        assertEquals("Europe/Paris", zones.getSelectedItem());
        // Every listed zone contains a slash, so only region/city ids are offered.
        for (int i = 0; i < zones.getCount(); i++) {
            assertTrue(((String) zones.getItemAtPosition(i)).contains("/"));
        }
        int tokyo = 0;
        // Looks up the position of Asia/Tokyo so it can be selected by index.
        while (!"Asia/Tokyo".equals(zones.getItemAtPosition(tokyo))) {
            tokyo++;
        }
        zones.setSelection(tokyo);
        waitFor(() -> "Asia/Tokyo".equals(prefs.getTimeZone()));
    }

    @Test
    public void darkToggleShowsTheStoredModeAndATapStoresAndAppliesTheNewOne() {
        prefs.setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        assertTrue(((SwitchCompat) start().findViewById(R.id.dark_toggle)).isChecked());
        prefs.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        SettingsActivity activity = start();
        SwitchCompat toggle = activity.findViewById(R.id.dark_toggle);
        assertFalse(toggle.isChecked());
        // The toggle is marked pressed before the click, as a finger on the switch would leave it.
        toggle.setPressed(true);
        toggle.performClick();
        // One tap both stores MODE_NIGHT_YES and applies it as AppCompat's default, then
        // MainActivity is started.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "night")
    public void withNoStoredModeTheToggleFollowsTheSystem() {
        // No mode is stored and the configuration has the night qualifier, so the toggle starts
        // checked.
        assertTrue(((SwitchCompat) start().findViewById(R.id.dark_toggle)).isChecked());
    }

    @Test
    public void theServersSocialLinksShowTheirIconsAndOpenTheirPages() {
        SettingsActivity activity = start();
        // The social links come from the server, so the test waits for the last icon to appear.
        // Each click then starts a view intent on that page, and the third one is also aimed at a
        // fixed package.
        waitFor(() -> visibility(activity, R.id.insta_iv) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(activity, R.id.follow_us_label));
        activity.findViewById(R.id.fb_iv).performClick();
        assertEquals("https://www.facebook.com/mobiscore.page", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.twitter_iv).performClick();
        assertEquals("https://twitter.com/mobiscore", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.insta_iv).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.instagram.com/mobiscore", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());
    }

    @Test
    public void theRowsOpenMailNotificationsRegistrationAndLogin() {
        SettingsActivity activity = start();
        // Both rows open the same mailto intent aimed at one mail app's package;
        // getNextStartedActivity takes each intent in turn.
        for (int row : new int[]{R.id.tv_contact_us, R.id.tv_advertise_with_us}) {
            activity.findViewById(row).performClick();
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals("mailto:contact@company.example", mail.getDataString());
            assertEquals("com.google.android.gm", mail.getPackage());
        }
        activity.findViewById(R.id.Notification_settings_container).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.dont_have_account_container).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), register.getComponent().getClassName());
        // The registration intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((register.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity.findViewById(R.id.signIn_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
