/*
 * Tests TeamActivity, a six-tab team screen on a ViewPager2. It is opened through createIntent,
 * notification extras or the app's deep links. Helpers read the header name, the pager position
 * and the texts of a page fragment found by the tag ViewPager2 gives it, while waitFor conditions
 * wait out the asynchronous loads from the test server's data. Tests cover the tab chosen by each
 * way in, compare and share links, favourites stored locally and on the server, refresh after
 * edits to the server data, the banner fallback and full-screen video. NATIVE graphics mode draws
 * real pixels, which the header tint check reads.
 */
package com.ixdemex.mobiscore.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ui.video.fullscreen.FullscreenVideoFragment;

import org.junit.Test;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamActivityTest extends AppTestSupport {

    private TeamActivity start(Intent intent) {
        return Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
    }

    private TeamActivity startTeam(long id, String tab) {
        // Opens team id with two empty strings and the tab index as a string, e.g. "1" for the
        // news page.
        return start(TeamActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), id, "", "", tab));
    }

    /** The texts of the pager's page at the position (ViewPager2 tags its pages "f" + position). */
    private static String page(TeamActivity activity, int position) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        // Returns an empty string while the page fragment or its view does not exist yet, so a
        // wait can keep polling until the pager has built that page.
        return page == null || page.getView() == null ? "" : texts(page.getView());
    }

    private static int currentPage(TeamActivity activity) {
        return ((ViewPager2) activity.findViewById(R.id.league_pager)).getCurrentItem();
    }

    private static String name(TeamActivity activity) {
        return ((TextView) activity.findViewById(R.id.league_name_tv)).getText().toString();
    }

    private static String sharedText(TeamActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share is wrapped in a chooser, and the actual share intent sits in its EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensTheTeamWithItsNameTintedHeaderAndSixTabs() {
        // Uses the four-argument createIntent without a tab. The header later shows the full name
        // from the data, not the "Rovers" passed in.
        TeamActivity activity = start(TeamActivity.createIntent(RuntimeEnvironment.getApplication(), 10, "Rovers", ""));
        waitFor(() -> name(activity).equals("Northbridge Rovers"));
        TabLayout tabs = activity.findViewById(R.id.league_tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Compare", tabs.getTabAt(5).getText().toString());
        assertEquals(0, currentPage(activity));
        waitFor(() -> page(activity, 0).contains("Northbridge Rovers 2 - 1 Harbor City"));
        // The logo, which the stub draws in the team's green, tints the header green (the layout's is blue).
        waitFor(() -> {
            int color = ((ColorDrawable) activity.findViewById(R.id.league_background).getBackground()).getColor();
            // A green header means green is the largest color component, larger than both red and
            // blue.
            return Color.green(color) > Color.red(color) && Color.green(color) > Color.blue(color);
        });
    }

    @Test
    public void eachPageShowsThatTeamsDataForItsTab() {
        // Tab "1" opens on page 1.
        TeamActivity activity = startTeam(10, "1");
        assertEquals(1, currentPage(activity));
        waitFor(() -> page(activity, 1).contains("Rovers take the derby"));
        // Page 2 is read without moving the pager, so the neighbouring page must already be
        // created.
        waitFor(() -> page(activity, 2).contains("1. Northbridge Rovers"));
        assertTrue(page(activity, 2).contains("P 2, W 1, D 1, L 0, Pts 4"));
        assertTrue(page(activity, 2).contains("2. Harbor City"));
        ((ViewPager2) activity.findViewById(R.id.league_pager)).setCurrentItem(4, false);
        waitFor(() -> page(activity, 4).contains("Omar Saleh") && page(activity, 3).contains("Derby highlights"));
    }

    @Test
    public void notificationExtrasOpenTheTeamOnTheirTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)
                .putExtra("notification_team_id", "12").putExtra("tab", "2");
        TeamActivity activity = start(intent);
        assertEquals(12, TeamActivity.getTeamId());
        assertEquals(2, currentPage(activity));
        waitFor(() -> page(activity, 2).contains("1. Costa Real"));
        assertEquals("Costa Real", name(activity));
    }

    @Test
    public void deepLinkOpensTheTeamOnTheCompareTabWithTheTeamToCompare() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mobiscore://app.mobiscore/team?id=10&tab=compare&compare=12"));
        TeamActivity activity = start(link);
        assertEquals(5, currentPage(activity));
        // The compare parameter is kept as the string "12" on the view model.
        assertEquals("12", activity.getViewModel().getCompareId());
        waitFor(() -> page(activity, 5).contains("Northbridge Rovers\nCosta Real\n"));
        assertTrue(page(activity, 5).contains("Played\n2 - 1\nWon\n1 - 1\n"));
        // The share link is rebuilt from the current team, tab and compare id, and matches the
        // link that opened the screen.
        assertEquals("mobiscore://app.mobiscore/team?id=10&tab=compare&compare=12", TeamActivity.getShareUrlFor(activity));
    }

    @Test
    public void newDeepLinksMoveThePagerAndReloadTheTeam() {
        ActivityController<TeamActivity> controller = Robolectric.buildActivity(TeamActivity.class,
                TeamActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 10, "", "", "0")).setup();
        TeamActivity activity = controller.get();
        waitFor(() -> name(activity).equals("Northbridge Rovers"));
        // newIntent delivers a link to the running activity. It moves the pager to the videos page
        // (3) and reloads the header for team 12.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mobiscore://app.mobiscore/team?id=12&tab=videos")));
        assertEquals(3, currentPage(activity));
        waitFor(() -> name(activity).equals("Costa Real"));
        // A compare link without a compare parameter names no team; an unknown tab keeps the page.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mobiscore://app.mobiscore/team?tab=compare")));
        // A compare link without a compare parameter sets the compare id to an empty string.
        assertEquals("", activity.getViewModel().getCompareId());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mobiscore://app.mobiscore/team?tab=other")));
        // The unknown tab leaves the pager on the compare page set by the previous link. The share
        // link then keeps team 12 with an empty compare value.
        assertEquals(5, currentPage(activity));
        assertEquals("mobiscore://app.mobiscore/team?id=12&tab=compare&compare=", TeamActivity.getShareUrlFor(activity));
        // An id that is not a number stands for no team.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mobiscore://app.mobiscore/team?id=abc")));
        // A non-numeric id is stored as -1.
        assertEquals(-1, activity.getViewModel().getTeamId());
    }

    @Test
    public void leavingReleasesTheAdCountdown() throws Exception {
        assertCountdownReleasedOnDestroy(Robolectric.buildActivity(TeamActivity.class,
                TeamActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 10, "", "", "0")).setup());
    }

    @Test
    public void theStarTogglesTheStoredFavourite() {
        TeamActivity activity = startTeam(10, "0");
        waitFor(() -> name(activity).equals("Northbridge Rovers"));
        View star = activity.findViewById(R.id.fav_league_iv);
        // The first click adds team 10 as a favourite. The second click, below, removes it and
        // leaves the stored list empty.
        star.performClick();
        assertTrue(prefs.getFavourites().get(0).getId() == 10 && "team".equals(prefs.getFavourites().get(0).getType()));
        assertEquals(R.drawable.ic_fav_team, shadowOf(((android.widget.ImageView) star).getDrawable()).getCreatedFromResId());
        star.performClick();
        assertTrue(prefs.getFavourites().isEmpty());
        assertFalse(activity.getViewModel().isFavourite(10));
    }

    @Test
    public void aSignedInUsersStarredTeamIsSavedOnTheServer() {
        // With an auth token stored, starring also sends the favourite to the server. The test
        // waits for the server data under user "1" to hold [11].
        prefs.setAuthToken("token-sara");
        TeamActivity activity = startTeam(11, "0");
        waitFor(() -> name(activity).equals("Harbor City"));
        activity.findViewById(R.id.fav_league_iv).performClick();
        waitFor(() -> server.data.getAsJsonObject("user_favourites").getAsJsonObject("1").get("team").toString().equals("[11]"));
    }

    @Test
    public void aLinkedTeamsEmptyPageShowsItsOwnEmptyTextNotTheFirstLoadsError() {
        // This test alone runs io work on the trampoline, and finally restores the schedulers
        // because RxJavaPlugins is global.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            TeamActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("mobiscore://app.mobiscore/team?id=12&tab=videos")));
            waitFor(() -> name(activity).equals("Costa Real"));
            // The videos page for team 12 shows the empty-data text followed by a newline, rather
            // than any error from the first load.
            waitFor(() -> page(activity, 3).equals(activity.getString(R.string.empty_data) + "\n"));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aRefreshAfterARefusedLoadShowsTheEmptyPagesOwnText() throws Exception {
        TeamActivity activity = startTeam(99, "4");
        // Team 99 is not in the data, so page 4 shows the not-found text. The team is then added
        // and a swipe reloads, after which the page shows the empty-data text.
        waitFor(() -> page(activity, 4).equals("Team not found\n"));
        JsonObject team = new JsonObject();
        team.addProperty("id", 99);
        team.addProperty("name", "Lakeside");
        team.addProperty("leagueId", 1);
        server.data.getAsJsonArray("teams").add(team);
        swipeDown(activity.findViewById(R.id.league_swipe));
        waitFor(() -> page(activity, 4).equals(activity.getString(R.string.empty_data) + "\n"));
    }

    @Test
    public void shareWithPermissionSharesTheScreenWithTheTabsLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TeamActivity activity = startTeam(10, "2");
        activity.findViewById(R.id.share_league_iv).performClick();
        // Tab "2" is shared as the standings link. The share icon is visible again after the
        // screen capture.
        assertEquals("mobiscore://app.mobiscore/team?id=10&tab=standings", sharedText(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_league_iv).getVisibility());
    }

    @Test
    public void shareWithoutPermissionAsksAndOnRefusalSharesTheLinkAlone() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TeamActivity activity = startTeam(10, "1");
        activity.findViewById(R.id.share_league_iv).performClick();
        // Code 100 is both requested and answered as denied. The share that follows is plain text
        // holding only the news tab's link.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("mobiscore://app.mobiscore/team?id=10&tab=news", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pullToRefreshLoadsAgainWhileThePagerIsIdle() throws Exception {
        TeamActivity activity = startTeam(10, "1");
        waitFor(() -> page(activity, 1).contains("Rovers take the derby"));
        // Changes the first news title in the served data, so only a real reload can show it.
        server.data.getAsJsonArray("teamPages").get(0).getAsJsonObject().getAsJsonArray("news").get(0)
                .getAsJsonObject().addProperty("title", "Rovers sign a striker");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.league_swipe);
        ViewPager2 pager = activity.findViewById(R.id.league_pager);
        pager.beginFakeDrag();
        // While the pager is being dragged, pull-to-refresh is disabled. It is enabled again once
        // the drag ends and the pager is idle.
        assertFalse(swipe.isEnabled());
        pager.endFakeDrag();
        waitFor(swipe::isEnabled);
        swipeDown(swipe);
        // The swipe starts refreshing at once and stops only after the reload brings the new
        // title.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> page(activity, 1).contains("Rovers sign a striker") && !swipe.isRefreshing());
    }

    @Test
    public void theBannerAreaTriesTheBannerThenTheFallbackAndHidesBoth() {
        // The fallback-failed flag is static on App.Companion, so it is reset before waiting for
        // it to become true.
        App.Companion.setFallbackFailed(false);
        TeamActivity activity = startTeam(10, "0");
        waitFor(App.Companion::isFallbackFailed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        // When both the banner and the fallback fail, the ad container stays visible but the
        // banner view and the close button are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.googleAdView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.closeAddBtn).getVisibility());
    }

    @Test
    public void aChosenVideoPlaysFullScreenAndBackLeavesIt() {
        TeamActivity activity = startTeam(10, "3");
        waitFor(() -> page(activity, 3).contains("Derby highlights"));
        Fragment videos = activity.getSupportFragmentManager().findFragmentByTag("f3");
        ViewGroup list = videos.getView().findViewById(R.id.rows_rv);
        // Clicking the first video row adds FullscreenVideoFragment under its tag and sets the
        // window's fullscreen flag.
        list.getChildAt(0).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FullscreenVideoFragment.TAG) != null);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FullscreenVideoFragment.TAG) == null);
        // Back removes the full-screen fragment and leaves the team pager in place.
        assertNotNull(activity.findViewById(R.id.league_pager));
    }
}
