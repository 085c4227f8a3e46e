/*
 * Drives MyFirebaseMessagingService through handleIntent with data messages and checks what the
 * NotificationManager shadow holds afterwards: title, body and channel per type, the intents a tap
 * starts, preference gates, sound and vibration, downloaded media and the callback used while ads
 * are on. AppTestSupport's @Before runs first, so the stub server is up and its URL saved before
 * startService builds the service; ads are then disabled and the static callback cleared, since
 * both outlive a test. deliver, last, opened and assertOpens are the shared path every test goes
 * through.
 */
package com.ixdemex.mobiscore.data.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.data.models.FCM.NotificationData;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.league.LeagueActivity;
import com.ixdemex.mobiscore.ui.match.view.MatchActivity;
import com.ixdemex.mobiscore.ui.news.NewsActivity;
import com.ixdemex.mobiscore.ui.news.NewsReadMoreActivity;
import com.ixdemex.mobiscore.ui.notification.NotificationSettingsActivity;
import com.ixdemex.mobiscore.ui.player.PlayerActivity;
import com.ixdemex.mobiscore.ui.settings.SettingsActivity;
import com.ixdemex.mobiscore.ui.team.TeamActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MyFirebaseMessagingServiceTest extends AppTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private MyFirebaseMessagingService service;

    @Before
    public void startService() {
        App.Companion.setAdDisabled(true);
        MyFirebaseMessagingService.Companion.setDenNotificationCallback(null);
        // setupService creates the service and runs onCreate before any delivery.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Hands a data message to the service as the SDK's receiver intent carries it. The service
     * numbers notifications by the millisecond, so deliveries are kept apart.
     */
    private void deliver(String type, String id, String... more) throws InterruptedException {
        Thread.sleep(2);
        // The action and extras mimic the SDK's receive intent; title and body carry the type so
        // each assertion can tell messages apart.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", type).putExtra("id", id)
                .putExtra("title", "Title " + type).putExtra("body", "Body " + type);
        // more holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < more.length; i += 2) {
            intent.putExtra(more[i], more[i + 1]);
        }
        service.handleIntent(intent);
    }

    private List<Notification> posted() {
        // Only notifications still posted; each delivery gets its own number, so the count grows
        // by one per posted message.
        return shadowOf(manager).getAllNotifications();
    }

    /** The notification posted last. */
    private Notification last() {
        Notification last = null;
        for (Notification notification : posted()) {
            // Strictly greater keeps the first of equal times; the sleep in deliver keeps the
            // times apart.
            if (last == null || notification.when > last.when) {
                last = notification;
            }
        }
        return last;
    }

    /** The intents the tapped notification starts: the back stack, then the screen. */
    private Intent[] opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntents();
    }

    private void assertOpens(Class<?> screen, String idKey, String id, String tabKey, String tab) {
        Intent[] stack = opened(last());
        Intent target = stack[stack.length - 1];
        assertEquals(screen.getName(), target.getComponent().getClassName());
        assertEquals(id, target.getStringExtra(idKey));
        // With no tab key the tab is expected null and no extra is read, as for news.
        assertEquals(tab, tabKey == null ? null : target.getStringExtra(tabKey));
    }

    @Test
    public void aDataMessagePostsItsNotificationOnTheTypesChannelOpeningItsScreenBehindItsBackStack() throws Exception {
        // Type 21 with id 10 is expected on the Team News Notification channel, opening
        // TeamActivity on tab 1 over MainActivity.
        deliver("21", "10");
        Notification notification = last();
        assertEquals("Title 21", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body 21", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Team News Notification", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("Team News Notification"));
        Intent[] stack = opened(notification);
        assertEquals(2, stack.length);
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertOpens(TeamActivity.class, "notification_team_id", "10", "tab", "1");

        // A second type 21 adds a second notification but no second channel.
        deliver("21", "11");
        assertEquals(2, posted().size());
        assertEquals(1, manager.getNotificationChannels().size());
    }

    @Test
    public void matchTypesOpenTheMatchScreenOnTheirTab() throws Exception {
        // Type to expected tab, e.g. 8 opens MatchActivity on tab 1 and 13 on tab 6.
        String[][] typeTab = {{"10", "0"}, {"8", "1"}, {"6", "2"}, {"12", "3"}, {"9", "4"}, {"11", "5"}, {"13", "6"}};
        for (String[] pair : typeTab) {
            deliver(pair[0], "500");
            assertOpens(MatchActivity.class, "notification_match_id", "500", "tab", pair[1]);
        }
        // Seven types, seven notifications: none replaced another.
        assertEquals(typeTab.length, posted().size());
    }

    @Test
    public void leagueTeamAndPlayerTypesOpenTheirScreenOnTheirTab() throws Exception {
        String[][] leagueTypeTab = {{"16", "0"}, {"15", "1"}, {"17", "2"}, {"18", "3"}, {"19", "4"}};
        for (String[] pair : leagueTypeTab) {
            deliver(pair[0], "1");
            assertOpens(LeagueActivity.class, "notification_league_id", "1", "tab", pair[1]);
        }
        // Team and player types split tabs alike: 22 and 25 open tab 0, 23 and 26 tab 2.
        deliver("22", "10");
        assertOpens(TeamActivity.class, "notification_team_id", "10", "tab", "0");
        deliver("23", "10");
        assertOpens(TeamActivity.class, "notification_team_id", "10", "tab", "2");
        deliver("25", "7");
        assertOpens(PlayerActivity.class, "notification_player_id", "7", "tab", "0");
        deliver("26", "7");
        assertOpens(PlayerActivity.class, "notification_player_id", "7", "tab", "2");
    }

    @Test
    public void newsVideoAbTestAndGeneralTypesOpenTheirScreensAndKeepThePayloadWhereTheCodeSays() throws Exception {
        deliver("27", "44");
        assertOpens(NewsActivity.class, "notification_news_id", "44", null, null);
        // A video type opens MainActivity itself, carrying the id and current_tab 3 rather than a
        // tab extra.
        deliver("5", "9");
        assertOpens(MainActivity.class, "notification_video_id", "9", "current_tab", "3");

        // Type 28 uses the key id, clears the task on the first intent, and leaves its payload in
        // App's static notificationData with the id as a Long.
        deliver("28", "3");
        assertOpens(NewsReadMoreActivity.class, "id", "3", null, null);
        assertTrue((opened(last())[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Title 28", App.Companion.getNotificationData().getTitle());
        assertEquals(3L, App.Companion.getNotificationData().getId());

        // Type 1 is the general kind: General Notification channel, MainActivity first, and its
        // payload also kept in App.
        deliver("1", "0");
        assertEquals("General Notification", last().getChannelId());
        assertEquals(MainActivity.class.getName(), opened(last())[0].getComponent().getClassName());
        assertEquals("Title 1", App.Companion.getNotificationData().getTitle());
    }

    @Test
    public void aGeneralNotificationWhileAdsAreEnabledGoesToTheCallbackInstead() throws Exception {
        App.Companion.setAdDisabled(false);
        List<NotificationData> received = new ArrayList<>();
        // Setting the static callback after startService is enough, since it is read when a
        // message arrives.
        MyFirebaseMessagingService.Companion.setDenNotificationCallback(data -> {
            received.add(data);
            return Unit.INSTANCE;
        });
        deliver("1", "0");
        // waitFor lets a callback made on another thread or posted to the main looper arrive.
        waitFor(() -> received.size() == 1);
        assertEquals("Body 1", received.get(0).getBody());
        // Nothing is posted, so the callback replaces the notification rather than adding to it.
        assertTrue(posted().isEmpty());
    }

    @Test
    public void typesWhosePreferenceIsOffAndUnknownTypesPostNothing() throws Exception {
        // A preference key and a type it gates, e.g. notify_news off silences type 27.
        String[][] gates = {{"notify_match_info", "10"}, {"notify_match_lineup", "12"}, {"notify_match_video", "9"},
                {"notify_videos", "5"}, {"notify_news", "27"}, {"notify_league", "17"}, {"notify_team", "22"},
                {"notify_player", "26"}};
        for (String[] gate : gates) {
            // apply updates the in-memory preferences at once, so the very next delivery already
            // sees false.
            context.getSharedPreferences("mobiscore_prefs", Context.MODE_PRIVATE).edit().putBoolean(gate[0], false).apply();
            deliver(gate[1], "1");
        }
        // 99 matches no known type.
        deliver("99", "1");
        assertTrue(posted().isEmpty());
        // Head-to-head has no preference of its own.
        deliver("11", "1");
        assertEquals(1, posted().size());
    }

    @Test
    public void aKindSwitchedOffInNotificationSettingsPostsNothing() throws Exception {
        // The switch is reached through the real screens: the settings row starts the notification
        // settings screen, which is then built from that very intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.Notification_settings_container).performClick();
        Activity screen = Robolectric.buildActivity(NotificationSettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        CompoundButton news = screen.findViewById(R.id.notify_news_switch);
        // Every kind starts switched on.
        assertTrue(news.isChecked());
        news.performClick();
        deliver("27", "44");
        assertTrue(posted().isEmpty());
        // Team type 22 has its own switch, so it still posts.
        deliver("22", "10");
        assertEquals(1, posted().size());
    }

    @Test
    public void soundOffPostsSilentlyAndVibrationOnVibrates() throws Exception {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        deliver("22", "10");
        // Sound on gives GROUP_ALERT_ALL, and vibration on is expected to run the vibrator for
        // 1000 ms.
        assertEquals(Notification.GROUP_ALERT_ALL, last().getGroupAlertBehavior());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());

        // Cancelling resets the shadow so the check below sees only the second delivery.
        vibrator.cancel();
        context.getSharedPreferences("mobiscore_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("notification_sound", false).putBoolean("notification_vibration", false).apply();
        deliver("22", "10");
        // Sound off is expected as GROUP_ALERT_SUMMARY, which keeps a lone, non-summary
        // notification from sounding.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, last().getGroupAlertBehavior());
        assertTrue(!shadowOf(vibrator).isVibrating());
    }

    @Test
    public void mediaIsDownloadedAsTheLargeIconAndTheBigPictureExceptForMatches() throws Exception {
        // The stub serves an image at this path; the asserts expect 40 by 20, matching w and h.
        String media = server.url() + "media/goal.png?w=40&h=20";
        deliver("25", "7", "media", media);
        // The download runs off the main thread, so the test waits until the notification is
        // posted.
        waitFor(() -> posted().size() == 1);
        assertNotNull(last().getLargeIcon());
        Bitmap picture = last().extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(40, picture.getWidth());
        assertEquals(20, picture.getHeight());

        // Match type 10 with the same media: large icon only, no big picture.
        deliver("10", "500", "media", media);
        waitFor(() -> posted().size() == 2);
        assertNotNull(last().getLargeIcon());
        assertNull(last().extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void mediaThatCannotBeDownloadedIsLoggedAndTheNotificationPostedWithoutIt() throws Exception {
        // A path the stub does not serve, so the download fails.
        String media = server.url() + "media/missing";
        deliver("25", "7", "media", media);
        waitFor(() -> posted().size() == 1);
        assertNull(last().getLargeIcon());
        // The last recorded analytics event is expected to be share_image with the url and the
        // type as a string.
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(context).getEvents();
        FirebaseAnalytics.Event event = events.get(events.size() - 1);
        assertEquals("share_image", event.name);
        assertEquals(media, event.params.getString("image_url"));
        assertEquals("25", event.params.getString("notification_type"));
    }
}
