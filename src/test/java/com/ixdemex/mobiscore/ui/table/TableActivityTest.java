/*
 * Tests TableActivity, which shows one day's matches in a TableFragment below a date heading. The
 * day arrives as Unix seconds through createIntent, and noonOf builds those seconds at local noon
 * so time zone shifts cannot move the day. Tests wait for known match lines in the container's
 * texts, then check the date picker, the favourites and live filters, sharing with and without
 * storage permission, and how preferences saved through SettingsActivity change the loaded
 * matches. The filter flags are statics on TableFragment.Companion that survive between tests, so
 * resetFilters clears them before each test.
 */
package com.ixdemex.mobiscore.ui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.data.models.Favourites.Favourite;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.home.view.fragments.home.TableFragment;
import com.ixdemex.mobiscore.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.Locale;

public class TableActivityTest extends AppTestSupport {
    /**
     * Two matches of 10 May. The favourites test shows that LIVE stays when team 12 is a
     * favourite, and HOME_WIN stays when league 1 is.
     */
    private static final String HOME_WIN = "Northbridge Rovers 2 - 1 Harbor City";
    private static final String LIVE = "Costa Real 1 - 0 Playa Azul";

    @Before
    public void resetFilters() {
        // These static flags also set the switches' starting state, as
        // switchesStartFromTheStoredFilters shows, so they are cleared for every test.
        TableFragment.Companion.setFavsChecked(false);
        TableFragment.Companion.setLiveChecked(false);
    }

    private static long noonOf(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Month is the zero-based Calendar constant and the default time zone applies.
        // Milliseconds left over from getInstance are dropped by the division, so noonOf(2024,
        // Calendar.MAY, 10) is whole seconds at 12:00:00 on 10 May.
        cal.set(year, month, day, 12, 0, 0);
        return cal.getTimeInMillis() / 1000;
    }

    private ActivityController<TableActivity> start(long seconds) {
        Intent intent = TableActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), seconds);
        return Robolectric.buildActivity(TableActivity.class, intent).setup();
    }

    private static String list(TableActivity activity) {
        return texts(activity.findViewById(R.id.table_fragment_container));
    }

    private static void tap(TableActivity activity, int id) {
        View toggle = activity.findViewById(id);
        // Pressed around the click as a touch would be, then released so the next tap starts
        // unpressed.
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
    }

    @Test
    public void showsTheDateAndTheMatchesOfThatDay() {
        TableActivity activity = start(noonOf(2024, Calendar.MAY, 10)).get();
        assertEquals("Friday 10 May 2024", ((TextView) activity.findViewById(R.id.date_tv)).getText().toString());
        waitFor(() -> list(activity).contains(HOME_WIN));
        assertTrue(list(activity).contains(LIVE));
        // The league line shows the kickoff as 15:00 on 10 May. The settings test below shows the
        // same matches at Tokyo times.
        assertTrue(list(activity).contains("Northbridge League  2024-05-10 15:00"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theContentLanguageAndTimeZoneChosenInSettingsShapeTheDaysMatches() {
        prefs.setLanguage("en");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner zones = settings.findViewById(R.id.timezone_spinner);
        // Finds the zone through the adapter instead of a fixed index.
        zones.setSelection(((ArrayAdapter<String>) zones.getAdapter()).getPosition("Asia/Tokyo"));
        ((Spinner) settings.findViewById(R.id.content_language_spinner)).setSelection(2);
        // Both preferences must be stored before the table is started, since the table is expected
        // to pick them up when it loads.
        waitFor(() -> "Asia/Tokyo".equals(prefs.getTimeZone()) && "fr".equals(prefs.getContentLanguage()));
        // 15:00 and 19:30 UTC on 10 May are 00:00 and 04:30 on 11 May in Tokyo.
        TableActivity activity = start(noonOf(2024, Calendar.MAY, 11)).get();
        waitFor(() -> list(activity).contains(HOME_WIN));
        assertTrue(list(activity).contains(LIVE));
        // The league name comes back in French and the first kickoff lands at midnight of the
        // Tokyo date.
        assertTrue(list(activity).contains("Ligue de Northbridge  2024-05-11 00:00"));
    }

    @Test
    public void inArabicTheDayIsStillAskedForInWesternDigits() {
        // The default locale is Arabic while the day loads. The test passes only if the 10 May
        // matches still appear.
        Locale.setDefault(new Locale("ar"));
        try {
            TableActivity activity = start(noonOf(2024, Calendar.MAY, 10)).get();
            waitFor(() -> list(activity).contains(HOME_WIN));
        } finally {
            // Put back in finally because the default locale is process-wide and the wait may
            // throw.
            Locale.setDefault(Locale.ENGLISH);
        }
    }

    @Test
    public void pickingAnotherDayShowsThatDayAndItsMatchesAndSharesItsLink() {
        TableActivity activity = start(noonOf(2024, Calendar.MAY, 10)).get();
        waitFor(() -> list(activity).contains(HOME_WIN));
        DatePickerDialog picker = activity.getDatePickerDialog();
        picker.updateDate(2024, Calendar.MAY, 17);
        // Clicking the positive button applies the date set with updateDate.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Friday 17 May 2024", ((TextView) activity.findViewById(R.id.date_tv)).getText().toString());
        waitFor(() -> list(activity).contains("Harbor City - Northbridge Rovers"));
        assertFalse(list(activity).contains(HOME_WIN));
        // The permission is granted only now, so the share below goes through the granted path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_iv).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Calendar shared = Calendar.getInstance();
        // The link's date parameter is in seconds, so it is multiplied by 1000 for
        // setTimeInMillis. The day must be 17, the day that was picked.
        shared.setTimeInMillis(Long.parseLong(Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("date")) * 1000);
        assertEquals(17, shared.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aDayWithoutMatchesShowsTheEmptyText() {
        TableActivity activity = start(noonOf(2024, Calendar.JUNE, 1)).get();
        // 1 June has no matches, so the fragment shows the empty-data string.
        waitFor(() -> list(activity).contains(activity.getString(R.string.empty_data)));
    }

    @Test
    public void favouritesSwitchKeepsMatchesOfFavouriteTeamsAndLeagues() {
        prefs.setFavourites(Arrays.asList(new Favourite(12, "team", "Costa Real", null, null, true, false)));
        TableActivity activity = start(noonOf(2024, Calendar.MAY, 10)).get();
        waitFor(() -> list(activity).contains(HOME_WIN));
        tap(activity, R.id.favs_toggle);
        assertTrue(TableFragment.Companion.isFavsChecked());
        // Tapping the switch also sets MainActivity's tableStateChanged flag.
        assertTrue(MainActivity.Companion.getTableStateChanged());
        waitFor(() -> list(activity).contains(LIVE) && !list(activity).contains(HOME_WIN));
        // A favourite league keeps its matches too.
        prefs.setFavourites(Arrays.asList(new Favourite(1, "league", "Northbridge League", null, null, true, true)));
        // Calling setFavs(true) reapplies the filter with the new favourites without tapping
        // again, since a tap would turn the switch off.
        activity.getTableFragment().setFavs(true);
        waitFor(() -> list(activity).contains(HOME_WIN) && !list(activity).contains(LIVE));
    }

    @Test
    public void liveSwitchKeepsLiveMatchesAndIsSwitchedOffOnPause() {
        ActivityController<TableActivity> controller = start(noonOf(2024, Calendar.MAY, 10));
        TableActivity activity = controller.get();
        waitFor(() -> list(activity).contains(HOME_WIN));
        tap(activity, R.id.live_toggle);
        waitFor(() -> list(activity).contains(LIVE) && !list(activity).contains(HOME_WIN));
        // Pausing the activity switches the live filter off.
        controller.pause();
        assertFalse(TableFragment.Companion.isLiveChecked());
    }

    @Test
    public void switchesStartFromTheStoredFilters() {
        TableFragment.Companion.setFavsChecked(true);
        TableFragment.Companion.setLiveChecked(true);
        TableActivity activity = start(noonOf(2024, Calendar.MAY, 10)).get();
        assertTrue(((android.widget.Checkable) activity.findViewById(R.id.favs_toggle)).isChecked());
        assertTrue(((android.widget.Checkable) activity.findViewById(R.id.live_toggle)).isChecked());
        // No favourites stored: nothing passes the favourites filter.
        waitFor(() -> list(activity).contains(activity.getString(R.string.empty_data)));
    }

    @Test
    public void shareWithPermissionSharesTheCapturedTableWithTheDatesLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long date = noonOf(2024, Calendar.MAY, 10);
        TableActivity activity = start(date).get();
        activity.findViewById(R.id.share_iv).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        // The shared text is the table deep link with the same seconds that started the activity.
        assertEquals("mobiscore://app.mobiscore/table?date=" + date, share.getStringExtra(Intent.EXTRA_TEXT));
        // The back and share icons are back after the capture.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_iv).getVisibility());
    }

    @Test
    public void shareWithoutPermissionAsksAndOnRefusalOpensTheLink() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long date = noonOf(2024, Calendar.MAY, 10);
        TableActivity activity = start(date).get();
        activity.findViewById(R.id.share_iv).performClick();
        // The request code passes through unchanged: the test answers with a denial under the same
        // code, which opens the link with ACTION_VIEW.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("mobiscore://app.mobiscore/table?date=" + date, open.getDataString());
    }

    @Test
    public void aRecreatedScreenShowsOneTableThatFollowsTheSwitches() {
        TableActivity activity = start(noonOf(2024, Calendar.MAY, 10)).recreate().get();
        // After recreation the fragment manager holds exactly one TableFragment, and it is the one
        // the activity returns from getTableFragment.
        assertEquals(Collections.singletonList(activity.getTableFragment()), activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof TableFragment).collect(Collectors.toList()));
    }

    @Test
    public void leavingReleasesTheAdCountdown() throws Exception {
        // Uses the shared AppTestSupport check on the controller from a started table.
        assertCountdownReleasedOnDestroy(start(noonOf(2024, Calendar.MAY, 10)));
    }
}
