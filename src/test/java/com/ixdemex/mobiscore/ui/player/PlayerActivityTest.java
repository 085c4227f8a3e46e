/*
 * Exercises PlayerActivity under Robolectric against the test server. It checks which player and
 * tab an intent opens, the favourite star and the jump to the team. It also covers sharing with
 * and without storage permission, load errors with retry and pull-to-refresh, the ads banner and
 * interstitial countdown, and the fullscreen video. Before each test the io scheduler is swapped
 * for trampoline so server calls finish in the order made, and the fallback flag is cleared; after
 * each test RxJava hooks are reset. start advances the main looper past the delayed setup and
 * waits for the player's answer, so every test begins after the first load has ended.
 */
package com.ixdemex.mobiscore.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ui.team.TeamActivity;
import com.ixdemex.mobiscore.ui.video.fullscreen.FullscreenVideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;

public class PlayerActivityTest extends AppTestSupport {
    /**
     * The deep link shared for player 100 on the news tab; both share tests compare against it.
     */
    private static final String LINK = "mobiscore://app.mobiscore/player?player_id=100&tab=news";

    @Before
    public void callsInOrder() {
        // Trampoline runs each io task at once on the calling thread, which lets tests such as the
        // link-replaces-refusal one rely on call order.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Cleared so a failure left by an earlier test can't satisfy the banner test's wait before
        // this screen has tried any ad.
        App.Companion.setFallbackFailed(false);
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    private static Intent intent(long id) {
        // Both string arguments are empty; only the id decides which player loads.
        return PlayerActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "", "", id);
    }

    /** Starts the screen, runs its setup (100 ms after onCreate) and waits for the player's answer. */
    private static PlayerActivity start(Intent intent) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // 200 ms covers the 100 ms setup delay, so the load has been requested before waitFor
        // starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Either value means the load has ended, so missing players such as id 999 return from
        // start as well as found ones.
        waitFor(() -> activity.getViewModel().getFavouriteLiveData().getValue() != null
                || activity.getViewModel().getErrorLiveData().getValue() != null);
        return activity;
    }

    private static String header(PlayerActivity activity) {
        // Joins the name line and the position-team line with " | " so one equality checks both.
        return text(activity, R.id.player_name_tv) + " | " + text(activity, R.id.player_position_team_tv);
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String page(PlayerActivity activity) {
        return texts(activity.findViewById(R.id.player_pager));
    }

    private static int currentTab(PlayerActivity activity) {
        return ((ViewPager2) activity.findViewById(R.id.player_pager)).getCurrentItem();
    }

    /** The text of the snackbar shown on the screen, or "" with none. */
    private static String snackbar(PlayerActivity activity) {
        // The snackbar is attached to the decor view, not the content view, so it is searched from
        // there.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void theOpeningAtTheAdsFrequencyCountsDownToItsInterstitial() {
        // Resets the opening counter so this test's three openings are counted from zero.
        App.Companion.setInterstitialCounter(0);
        PlayerActivity first = start(intent(100));
        // Waits until the ads settings have switched interstitials on before the following
        // openings are counted.
        waitFor(App.Companion::isInterstitialEnabled);
        // The first opening shows no countdown.
        assertNull(first.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));
        start(intent(100));
        // The stub's ads settings show an interstitial every third opening.
        PlayerActivity third = start(intent(100));
        assertEquals("Ad in 5 sec", snackbar(third));
        // After four more seconds the countdown that began at 5 reads 5 − 4 = 1; two more seconds
        // run it out and the snackbar is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Ad in 1 sec", snackbar(third));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(third.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));
    }

    private static Intent shared(PlayerActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing always goes through a chooser, whose EXTRA_INTENT holds the actual send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensWithThePlayerIdAndShowsHimWithHisPages() {
        PlayerActivity activity = start(intent(100));
        assertEquals("Omar Saleh | Forward - Northbridge Rovers", header(activity));
        // With no tab given, the pager opens on tab 0, News.
        assertEquals(0, currentTab(activity));
        waitFor(() -> page(activity).equals("Saleh scores twice in the derby\nSaleh signs a new contract\n"));
        assertTrue(texts(activity.findViewById(R.id.player_tabs)).startsWith("News\nVideos\nProfile\n"));
    }

    @Test
    public void aNotificationOpensItsPlayerOnItsTab() {
        // Notification extras are strings; "102" picks Luis Moreno and "2" picks the third tab,
        // Profile.
        PlayerActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("notification_player_id", "102").putExtra("tab", "2"));
        assertEquals("Luis Moreno | Midfielder - Costa Real", header(activity));
        assertEquals(2, currentTab(activity));
        waitFor(() -> page(activity).equals("Nationality: Spain\nAge: 34\n"));
    }

    @Test
    public void theNotificationIdGoesBeforeTheIdExtraAndADeepLinkBeforeBoth() {
        // The id extra says 101 but the notification id 100 wins.
        Intent notified = intent(101).putExtra("notification_player_id", "100");
        assertEquals("Omar Saleh | Forward - Northbridge Rovers", header(start(notified)));
        Uri link = Uri.parse("mobiscore://app.mobiscore/player?player_id=102&tab=profile");
        // Confirms the manifest routes a VIEW of this link to PlayerActivity before the link is
        // tried on the activity itself.
        assertEquals(PlayerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, link), 0).activityInfo.name);
        // Adding the link to the same intent makes it win over both extras: player 102 on the
        // profile tab, index 2; waitFor is needed because the header changes after the first
        // answer.
        PlayerActivity linked = start(notified.setData(link));
        waitFor(() -> header(linked).equals("Luis Moreno | Midfielder - Costa Real"));
        assertEquals(2, currentTab(linked));
    }

    @Test
    public void aLinksLoadReplacesTheRefusalOfTheExtrasIdStillOnItsWay() {
        PlayerActivity activity = start(intent(100));
        PlayerVM viewModel = activity.getViewModel();
        // Calls run in order here: the refusal of id 0 has come back, but the main looper has not delivered it.
        viewModel.setPlayerId(0);
        // With trampoline this request has already failed, but its error is still queued on the
        // main looper.
        viewModel.refresh();
        viewModel.setPlayerId(101);
        viewModel.refresh();
        // Delivers both queued answers in order; the later load of 101 must leave the header set
        // and no error pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Karl Brenner | Midfielder - Harbor City", header(activity));
        assertNull(viewModel.getErrorLiveData().getValue());
    }

    @Test
    public void theStarTogglesThePlayerAsAFavourite() {
        PlayerActivity activity = start(intent(100));
        ImageView star = activity.findViewById(R.id.fav_league_iv);
        // The first click stores player 100 as a favourite of type player and fills the star.
        star.performClick();
        assertEquals(R.drawable.ic_fav_player, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(prefs.getFavourites().stream().anyMatch(f -> f.getId() == 100 && f.getType().equals("player")));
        // A second click removes it, leaving no favourites at all.
        star.performClick();
        assertEquals(R.drawable.ic_league_not_fav, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertFalse(prefs.hasFavourites());
        // The stored state shows on the next opening.
        star.performClick();
        // A third click stores it again, and a newly started screen reads that stored state to
        // show the filled star.
        assertEquals(R.drawable.ic_fav_player, shadowOf(((ImageView) start(intent(100)).findViewById(R.id.fav_league_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thePositionLineOpensTheTeamOnceThePlayerHasLoaded() {
        // The server has no player 999, so tapping the position line starts nothing.
        PlayerActivity missing = start(intent(999));
        missing.findViewById(R.id.player_position_team_tv).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        PlayerActivity activity = start(intent(100));
        activity.findViewById(R.id.player_position_team_tv).performClick();
        Intent team = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        // The team id 10 and name come from player 100's team.
        assertEquals(10L, team.getLongExtra(TeamActivity.getTeamIdKey(), 0));
        assertEquals("Northbridge Rovers", team.getStringExtra(TeamActivity.getTeamNameKey()));
    }

    @Test
    public void shareWithTheStoragePermissionSendsTheScreenWithTheLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayerActivity activity = start(intent(100));
        activity.findViewById(R.id.share_player_iv).performClick();
        Intent share = shared(activity);
        assertEquals("image/png", share.getType());
        // Checked with contains, since the text may carry more than the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
        // The share icon is visible after the share has been sent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_player_iv).getVisibility());
    }

    @Test
    public void shareWithoutThePermissionAsksAndOnRefusalSendsTheLinkAlone() {
        PlayerActivity activity = start(intent(100));
        activity.findViewById(R.id.share_player_iv).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent share = shared(activity);
        assertEquals("text/plain", share.getType());
        assertEquals(LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedLoadShowsItsErrorWithRetryAndPullToRefreshLoadsAgain() throws Exception {
        PlayerActivity activity = start(intent(999));
        waitFor(() -> snackbar(activity).equals("Player not found"));
        // Clones the second server player, Karl Brenner, under id 999 so that the retry finds him;
        // deepCopy keeps the original entry unchanged.
        JsonObject player = server.data.getAsJsonArray("players").get(1).getAsJsonObject().deepCopy();
        player.addProperty("id", 999);
        server.data.getAsJsonArray("players").add(player);
        // The snackbar's action button is the retry.
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> header(activity).equals("Karl Brenner | Midfielder - Harbor City"));
        // Editing the clone changes what the server returns next, so the new position proves the
        // swipe loaded again.
        player.addProperty("position", "Defender");
        swipeDown(activity.findViewById(R.id.player_swipe));
        waitFor(() -> header(activity).equals("Karl Brenner | Defender - Harbor City"));
    }

    @Test
    public void theBannerFollowsTheAdsSettingsAndHidesWhenNoAdFills() {
        PlayerActivity activity = start(intent(100));
        // Once the fallback ad has failed, the container stays visible while the Google ad view
        // and its close button are hidden.
        waitFor(App.Companion::isFallbackFailed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.googleAdView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.closeAddBtn).getVisibility());
    }

    @Test
    public void aChosenVideoPlaysFullScreenAndBackLeavesIt() {
        // Tab "1" opens on Videos.
        PlayerActivity activity = start(intent(100).putExtra("tab", "1"));
        waitFor(() -> page(activity).equals("Saleh's goal of the month\n"));
        find(activity.findViewById(R.id.player_pager), "Saleh's goal of the month").performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FullscreenVideoFragment.TAG) != null);
        // Showing the fullscreen fragment sets FLAG_FULLSCREEN on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back removes the fragment and clears the flag again.
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FullscreenVideoFragment.TAG) == null);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The view under the view that shows the text. */
    private static View find(View view, String text) {
        // Searches depth-first in child order and returns the first TextView whose whole text
        // equals the given text, or null when none does.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNewNotificationLoadsItsPlayerAndAVideoThenOpensOnce() {
        // Keeps the controller so that new intents reach this same activity through onNewIntent.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent(100)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PlayerActivity activity = controller.get();
        // A notification arriving while the screen is open reloads it with player 102.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("notification_player_id", "102"));
        waitFor(() -> header(activity).equals("Luis Moreno | Midfielder - Costa Real"));
        controller.newIntent(intent(100));
        // After a further new intent, playing one video must leave exactly one fullscreen entry on
        // the back stack.
        activity.getViewModel().playVideo("https://videos.mobiscore.example/goal.mp4", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void leavingReleasesTheAdCountdown() throws Exception {
        assertCountdownReleasedOnDestroy(Robolectric.buildActivity(PlayerActivity.class, intent(100)).setup());
    }
}
