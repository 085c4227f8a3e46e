/*
 * Drives NewsReadMoreActivity under Robolectric and checks what it shows. It covers four ways of
 * opening: by URL, by test id, by deep link and from a pending push. For each it checks the title,
 * the page the WebView last loaded, the toolbar, sharing and back navigation. The helper start
 * builds and sets up the activity from an intent, while title and loaded read the shown title and
 * the WebView shadow's last URL. Tests that fetch from the server in AppTestSupport use waitFor
 * before asserting, because the answer arrives asynchronously.
 */
package com.ixdemex.mobiscore.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import com.google.gson.JsonElement;
import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.data.models.AbTests;
import com.ixdemex.mobiscore.data.models.FCM.NotificationData;
import com.ixdemex.mobiscore.ui.home.MainActivity;

import org.junit.Test;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class NewsReadMoreActivityTest extends AppTestSupport {
    private static final String PAGE = "https://promo.mobiscore.example/predict";
    /**
     * The Robolectric application, used only to build the intents below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A local test with id 1 whose English title and URL equal what the server returns for id 1,
     * so URL-based, id-based and deep-link tests share the same expectations; its id also becomes
     * the shared link id=1.
     */
    private final AbTests predict = new AbTests(1, "Predict and win", "توقع واربح", "Pronostique et gagne", "", PAGE, true);

    /**
     * setup() runs the activity through create, start and resume, so views are inflated and the
     * intent has been handled before the tests read them.
     */
    private static NewsReadMoreActivity start(Intent intent) {
        return Robolectric.buildActivity(NewsReadMoreActivity.class, intent).setup().get();
    }

    /**
     * Passes false as the fourth argument, which keeps the toolbar shown; lang chooses which of
     * predict's titles appears.
     */
    private NewsReadMoreActivity startOnUrl(String lang) {
        return start(NewsReadMoreActivity.companion.createIntentWithUrl(context, PAGE, predict, false, lang));
    }

    private static String title(NewsReadMoreActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    /**
     * Returns null when the WebView never loaded anything, which the tests that expect nothing
     * shown rely on.
     */
    private static String loaded(NewsReadMoreActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.news_wv)).getLastLoadedUrl();
    }

    @Test
    public void openedOnAUrlShowsThePageWithTheToolbarAsFromNewsSays() {
        NewsReadMoreActivity activity = startOnUrl("en");
        assertEquals(PAGE, loaded(activity));
        // JavaScript must be on for the loaded page.
        assertTrue(((WebView) activity.findViewById(R.id.news_wv)).getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals("Predict and win", title(activity));
        // With no test, true and an empty language, the toolbar is gone but the URL still loads.
        NewsReadMoreActivity fromNews = start(NewsReadMoreActivity.companion.createIntentWithUrl(context, PAGE, null, true, ""));
        assertEquals(View.GONE, fromNews.findViewById(R.id.toolbar).getVisibility());
        assertEquals(PAGE, loaded(fromNews));
    }

    @Test
    public void theTitleFollowsTheChosenLanguage() {
        assertEquals("توقع واربح", title(startOnUrl("ar")));
        assertEquals("Pronostique et gagne", title(startOnUrl("fr")));
        // An empty language yields an empty title rather than falling back to English.
        assertEquals("", title(startOnUrl("")));
    }

    @Test
    public void openedOnAnIdShowsThatVisibleTestFromTheServer() {
        // The language must be set before start, because a test opened by id takes its title from
        // the stored language once the server answers.
        prefs.setLanguage("fr");
        NewsReadMoreActivity activity = start(NewsReadMoreActivity.companion.createIntentWithAbTestId(context, "2"));
        // Polls until the server's answer is on screen; here test 2 gives the French title and the
        // fantasy page.
        waitFor(() -> "Ligue fantasy".equals(title(activity)));
        assertEquals("https://promo.mobiscore.example/fantasy", loaded(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void aDeepLinkOpensTheTestOfItsId() {
        prefs.setLanguage("en");
        // This intent has no extras; the id comes only from the link's id=1 query parameter.
        NewsReadMoreActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("mobiscore://app.mobiscore/abtest?id=1")));
        waitFor(() -> "Predict and win".equals(title(activity)));
        assertEquals(PAGE, loaded(activity));
    }

    @Test
    public void withNoVisibleTestNothingIsShown() {
        // Marks every server test as not visible before start, so the activity receives no test it
        // may show.
        for (JsonElement test : server.data.getAsJsonArray("abtests")) {
            test.getAsJsonObject().addProperty("visible", false);
        }
        prefs.setLanguage("en");
        NewsReadMoreActivity activity = start(NewsReadMoreActivity.companion.createIntentWithAbTestId(context, "1"));
        // Waits on the view model's list rather than the title, since the title is empty both
        // before and after the answer.
        waitFor(() -> activity.getViewModel().getAbTests().getValue() != null);
        assertEquals("", title(activity));
        assertNull(loaded(activity));
    }

    @Test
    public void anIdMatchingNoVisibleTestShowsNothing() {
        List<Throwable> crashes = new ArrayList<>();
        // Collects RxJava errors that no subscriber handled, so an error from finding no test with
        // id 99 fails the empty-list check instead of going to the thread's handler.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            prefs.setLanguage("en");
            NewsReadMoreActivity activity = start(NewsReadMoreActivity.companion.createIntentWithAbTestId(context, "99"));
            waitFor(() -> activity.getViewModel().getAbTests().getValue() != null);
            assertEquals(Collections.emptyList(), crashes);
            assertEquals("", title(activity));
            assertNull(loaded(activity));
        } finally {
            // Restores the default handler even when an assertion fails, so later tests don't
            // inherit it.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void shareWithPermissionSharesThePageImageWithItsLink() {
        // With the permission already granted, the click shares at once without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewsReadMoreActivity activity = start(NewsReadMoreActivity.companion.createIntentWithAbTestId(context, "2"));
        // Waits until test 2's page has loaded, so the shared link carries id 2.
        waitFor(() -> "https://promo.mobiscore.example/fantasy".equals(loaded(activity)));
        activity.findViewById(R.id.share_iv).performClick();
        assertShared(activity, "mobiscore://app.mobiscore/abtest?id=2");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void shareWithoutPermissionAsksAndSharesOnceGranted() {
        NewsReadMoreActivity activity = startOnUrl("en");
        activity.findViewById(R.id.share_iv).performClick();
        // 100 is the request code the activity asks with, and the same code must be fed back to
        // onRequestPermissionsResult below.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity; consuming it here lets
        // assertShared read the chooser that follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Feeding back a grant resumes the share; the link's id 1 comes from predict.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertShared(activity, "mobiscore://app.mobiscore/abtest?id=1");
    }

    private static void assertShared(NewsReadMoreActivity activity, String link) {
        // The chooser wraps the real send intent in EXTRA_INTENT, which carries the PNG image and
        // the link as text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPendingPushBecomesTheTestShownAndGoesToTheHomeScreen() {
        // A push waiting in App with title, body and id 7; opening with the plain intent, with no
        // URL or id, turns it into the shown test.
        App.Companion.setNotificationData(new NotificationData("Cup quiz", "Play now", 7L, PAGE, 3, "", "https://img.example/q.png"));
        NewsReadMoreActivity activity = start(NewsReadMoreActivity.companion.createIntent(context));
        assertEquals("Cup quiz", activity.getAbTest().getTitleEn());
        assertEquals(7, activity.getAbTest().getId());
        // The same push is handed on to MainActivity with its title, id and body.
        NotificationData home = MainActivity.Companion.getNotificationData();
        assertEquals("Cup quiz", home.getTitle());
        assertEquals(7L, home.getId());
        assertEquals("Play now", home.getBody());
        // App's pending push is left with an empty title once it has been used.
        assertEquals("", App.Companion.getNotificationData().getTitle());
    }

    @Test
    public void backOpensTheHomeScreen() {
        NewsReadMoreActivity activity = startOnUrl("en");
        // Back finishes this screen and starts MainActivity.
        activity.findViewById(R.id.back_iv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
