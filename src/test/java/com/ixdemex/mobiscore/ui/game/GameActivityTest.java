/*
 * Starts the game screen with an intent built by its companion and checks how it hosts a web game
 * in each orientation. The URL loads into the web view with JavaScript, overview mode and wide
 * viewport on, and the game's name fills the title. The way back differs: a toolbar back button in
 * portrait and a floating one in landscape, and each finishes the screen.
 */
package com.ixdemex.mobiscore.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class GameActivityTest extends AppTestSupport {
    private static final String URL = "https://games.mobiscore.example/penalty";

    /**
     * The same URL constant is passed in and later compared with the web view's last loaded URL,
     * so the screen must load it unchanged.
     */
    private GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class,
                GameActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), URL, "Penalty Shootout")).setup().get();
    }

    @Test
    public void portraitLoadsTheGameUnderTheToolbarAndItsBackCloses() {
        GameActivity activity = start();
        WebView web = activity.findViewById(R.id.game_web_v);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getLoadWithOverviewMode() && settings.getUseWideViewPort());
        assertEquals("Penalty Shootout", ((TextView) activity.findViewById(R.id.game_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.back_iv_land).getVisibility());
        activity.findViewById(R.id.back_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheFloatingBackButtonThatCloses() {
        GameActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_iv_land).getVisibility());
        activity.findViewById(R.id.back_iv_land).performClick();
        assertTrue(activity.isFinishing());
    }
}
