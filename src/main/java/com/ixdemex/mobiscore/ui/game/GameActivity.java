/*
 * Loads a game page from a URL in a full-screen WebView. The launching intent carries a URL and a
 * display name under two keys. setUpViews loads the URL with JavaScript enabled, fills in the name
 * and wires two back buttons. Portrait shows the toolbar and hides the landscape back button, and
 * other orientations do the reverse. This toggle runs at start-up and again on each configuration
 * change delivered to the activity. The WebView state is written into and read back from the
 * instance bundle, and all view lookups go through a per-activity id cache.
 */
package com.ixdemex.mobiscore.ui.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ViewIds;
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;

import java.util.HashMap;

import kotlin.text.StringsKt;

public final class GameActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * Extra keys shared by createIntent and setUpViews; the Companion getters expose them, so
     * writer and reader always use the same strings.
     */
    private static String gameUrlKey = "game key";
    private static String gameNameKey = "game name key";
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_game);
        // Keep the screen on while the game is shown
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Setup runs after setContentView so that the cached lookups find the inflated views.
        this.setUpViews();
    }

    public final void setUpViews() {
        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, "GameActivity", GameActivity.class.getSimpleName());

        // With no URL extra, or a blank one, the WebView is left empty, but the rest of setup
        // still runs.
        if (this.getIntent().hasExtra(gameUrlKey)) {
            String url = this.getIntent().getStringExtra(gameUrlKey);
            if (url != null && !StringsKt.isBlank(url)) {
                String checkedUrl = this.getIntent().getStringExtra(gameUrlKey);
                if (checkedUrl != null && !StringsKt.isBlank(checkedUrl)) {
                    WebView webView = (WebView) this.findViewCached(ViewIds.game_web_v);
                    // A missing WebView leaves settings null, which ends setup with a
                    // NullPointerException instead of showing a blank page.
                    WebSettings settings = webView != null ? webView.getSettings() : null;
                    if (settings == null) {
                        throw new NullPointerException();
                    }

                    // JavaScript is enabled for the page, and overview mode together with a wide
                    // viewport scales the page to fit the screen width.
                    settings.setJavaScriptEnabled(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    WebView gameWebView = (WebView) this.findViewCached(ViewIds.game_web_v);
                    String loadedUrl = this.getIntent().getStringExtra(gameUrlKey);
                    // Null cannot arrive here, because the same extra passed the checks above; the
                    // empty fallback only gives loadUrl a non-null value.
                    if (loadedUrl == null) {
                        loadedUrl = "";
                    }

                    gameWebView.loadUrl(loadedUrl);
                }
            }
        }

        ImageView backButton = (ImageView) this.findViewCached(ViewIds.back_iv);
        // Both back buttons call onBackPressed, so leaving the screen works the same in either
        // orientation.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                GameActivity.this.onBackPressed();
            }
        });

        // When the name extra is missing or blank, the name view is left unchanged.
        String gameName = this.getIntent().getStringExtra(gameNameKey);
        if (gameName != null && !StringsKt.isBlank(gameName)) {
            TextView nameView = (TextView) this.findViewCached(ViewIds.game_name_tv);
            nameView.setText(this.getIntent().getStringExtra(gameNameKey));
        }

        // Portrait shows the toolbar and hides the landscape back button, and any other
        // orientation does the reverse.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout toolbar = (LinearLayout) this.findViewCached(ViewIds.toolbar_view);
            toolbar.setVisibility(View.VISIBLE);
            ImageView backLand = (ImageView) this.findViewCached(ViewIds.back_iv_land);
            backLand.setVisibility(View.GONE);
        } else {
            LinearLayout toolbar = (LinearLayout) this.findViewCached(ViewIds.toolbar_view);
            toolbar.setVisibility(View.GONE);
            ImageView backLand = (ImageView) this.findViewCached(ViewIds.back_iv_land);
            backLand.setVisibility(View.VISIBLE);
        }

        // The variable is reused for the landscape button, which gets the same back action.
        backButton = (ImageView) this.findViewCached(ViewIds.back_iv_land);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                GameActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's page and history state into the same bundle, so that
        // onRestoreInstanceState can hand it back to the WebView.
        super.onSaveInstanceState(outState);
        ((WebView) this.findViewCached(ViewIds.game_web_v)).saveState(outState);
    }

    /**
     * There is no view model to observe on this screen.
     */
    @Override
    public void initVMObservers() {
    }

    /**
     * Android calls this, instead of recreating the activity, only for changes the activity
     * declares it handles. The portrait check from setUpViews then runs again for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout toolbar = (LinearLayout) this.findViewCached(ViewIds.toolbar_view);
            toolbar.setVisibility(View.VISIBLE);
            ImageView backLand = (ImageView) this.findViewCached(ViewIds.back_iv_land);
            backLand.setVisibility(View.GONE);
        } else {
            LinearLayout toolbar = (LinearLayout) this.findViewCached(ViewIds.toolbar_view);
            toolbar.setVisibility(View.GONE);
            ImageView backLand = (ImageView) this.findViewCached(ViewIds.back_iv_land);
            backLand.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has set up the views, and feeds back the WebView state that
        // onSaveInstanceState stored.
        super.onRestoreInstanceState(savedInstanceState);
        ((WebView) this.findViewCached(ViewIds.game_web_v)).restoreState(savedInstanceState);
    }

    /**
     * Errors are ignored on this screen.
     */
    @Override
    public void onError(String error) {
    }

    // Looks up a view once and caches it by id.
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        public final String getGameUrlKey() {
            return gameUrlKey;
        }

        public final String getGameNameKey() {
            return gameNameKey;
        }

        /**
         * A null or blank url or name is stored as given; setUpViews then skips loading the page
         * or setting the name.
         */
        public final Intent createIntent(Context context, String url, String name) {
            Intent intent = new Intent(context, GameActivity.class);
            intent.putExtra(this.getGameUrlKey(), url);
            intent.putExtra(this.getGameNameKey(), name);
            return intent;
        }

        private Companion() {
        }
    }
}
