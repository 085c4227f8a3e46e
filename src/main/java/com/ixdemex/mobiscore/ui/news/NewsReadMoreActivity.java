/*
 * Shows a news or A/B-test page in a WebView, with a toolbar title and logo filled from an AbTests
 * record. Content arrives by one of two paths. Intent extras can carry a URL, an AbTests
 * parcelable, a language and a fromNews flag, and setupView renders these at once. Or an id, from
 * an extra or a deep-link query parameter, makes the SplashViewModel load the test list; the
 * observer in initVMObservers then picks the visible test with that id and renders it. setupView
 * also counts openings toward an interstitial ad and hands pending notification data from App to
 * MainActivity. The share button captures the content container as an image and shares it with a
 * link built from abTestId.
 */
package com.ixdemex.mobiscore.ui.news;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ViewIds;
import com.ixdemex.mobiscore.data.models.AbTests;
import com.ixdemex.mobiscore.data.models.Ads.AppAds;
import com.ixdemex.mobiscore.data.models.FCM.NotificationData;
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.splash.SplashViewModel;
import com.ixdemex.mobiscore.utils.AdUtils;
import com.ixdemex.mobiscore.utils.AppConfig;
import com.ixdemex.mobiscore.utils.DataMapper;
import com.ixdemex.mobiscore.utils.WebClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.Unit;

import org.koin.androidx.viewmodel.compat.ViewModelCompat;

public final class NewsReadMoreActivity extends BaseActivity {

    /**
     * Extra names written by the Companion factories and read back in setupView and
     * handleDeepLinkIntents, so both sides must change together; idKey also serves as the
     * deep-link query parameter name and the share-link parameter.
     */
    private static String urlKey = "url_key";
    private static String fromNewsKey = "from_news";
    private static String abTestKey = "abtest_key";
    private static String langKey = "lang";
    private static String idKey = "id";
    private static NotificationData notificationData = new NotificationData();

    /**
     * Holds the intent factories and the key getters.
     */
    public static final Companion companion = new Companion();

    private String newsUrl = "";
    private boolean fromNews = true;
    private String lang = "";
    private AbTests abTest;
    /**
     * Id of the A/B test to render and to put in the share link; falls back to "1" whenever a
     * supplied id is null.
     */
    private String abTestId = "1";
    /**
     * Koin lazy delegate, so the SplashViewModel is only resolved on the first getViewModel call.
     */
    private final Lazy viewModelDelegate;

    public NewsReadMoreActivity() {
        viewModelDelegate = ViewModelCompat.viewModel(this, SplashViewModel.class);
    }

    /**
     * Share screen URL.
     */
    private String getShareUrl() {
        String uri = new Uri.Builder()
                .scheme(AppConfig.Companion.getScheme())
                .authority(AppConfig.Companion.getHost())
                .appendPath(AppConfig.Companion.getPath())
                .appendQueryParameter(idKey, abTestId)
                .build().toString();
        return uri;
    }

    /**
     * True if the text is empty or contains only whitespace.
     */
    private static boolean isBlank(CharSequence text) {
        // An empty text skips the loop and counts as blank. A char is blank if it is Java
        // whitespace or a Unicode space char, so a non-breaking space also passes. Null input
        // throws, which is why callers check null or normalize to "" first.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    public final AbTests getAbTest() {
        return abTest;
    }

    public final void setAbTest(AbTests abTest) {
        this.abTest = abTest;
    }

    public final String getAbTestId() {
        return abTestId;
    }

    /**
     * The cast reads the lazy value; the first call triggers resolution.
     */
    public final SplashViewModel getViewModel() {
        return (SplashViewModel) viewModelDelegate.getValue();
    }

    public final String getLang() {
        return lang;
    }

    public final void setLang(String lang) {
        this.lang = lang;
    }

    public final void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default handling finishes this screen, then MainActivity is started, so leaving this
        // screen always lands on the home screen; the back icon uses the same path.
        this.startActivity(MainActivity.Companion.createIntent(this));
    }

    /**
     * Checks if the activity was started from a deep link intent
     */
    private void handleDeepLinkIntents() {
        // Deep-link path: only a URI that carries an id query parameter changes anything. A null
        // value falls back to "1".
        Uri uri = getIntent().getData();
        if (uri != null) {
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null && queryParameterNames.contains(idKey)) {
                String id = uri.getQueryParameter(idKey);
                this.abTestId = id == null ? "1" : id;
                // The load result arrives later through the observer set up in initVMObservers,
                // which does the rendering for this path.
                getViewModel().loadAbTests();
            }
        }
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.O)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_read_more);
        // Extras are read first; the deep-link check then runs and can overwrite abTestId, so a
        // deep-link id wins over an id extra.
        setupView();
        handleDeepLinkIntents();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public final void setupView() {

        String url = getIntent().getStringExtra(urlKey);
        // Missing extras become "" so the later isBlank checks need no null guard.
        newsUrl = url == null ? "" : url;
        abTest = getIntent().getParcelableExtra(abTestKey);
        // Defaults to true, so the toolbar stays hidden unless a caller passes false.
        fromNews = getIntent().getBooleanExtra(fromNewsKey, true);
        String langExtra = getIntent().getStringExtra(langKey);
        lang = langExtra == null ? "" : langExtra;

        // The counter rises on every opening, even while interstitials are disabled. With a
        // frequency of 3, the first two openings show nothing. The third reaches 3, resets the
        // counter to 0 and shows the ad.
        App.Companion.setInterstitialCounter(App.Companion.getInterstitialCounter() + 1);
        if (App.Companion.isInterstitialEnabled()
                && App.Companion.getInterstitialCounter() >= AppAds.INSTANCE.getInterstitialHome().getFrequency()) {
            App.Companion.setInterstitialCounter(0);
            AdUtils.showInterstitial(this);
        }

        // A non-empty title on App's notification data marks a pending notification. It becomes
        // the current abTest and is copied field by field into MainActivity's holder. The title is
        // then cleared to "", so the same notification is consumed only once.
        if (!"".equals(App.Companion.getNotificationData().getTitle())) {
            abTest = DataMapper.toAbTests(App.Companion.getNotificationData(), this);
            MainActivity.Companion.getNotificationData().setTitle(App.Companion.getNotificationData().getTitle());
            MainActivity.Companion.getNotificationData().setMedia(App.Companion.getNotificationData().getMedia());
            MainActivity.Companion.getNotificationData().setType(App.Companion.getNotificationData().getType());
            MainActivity.Companion.getNotificationData().setBody(App.Companion.getNotificationData().getBody());
            MainActivity.Companion.getNotificationData().setId(App.Companion.getNotificationData().getId());
            MainActivity.Companion.getNotificationData().setAction(App.Companion.getNotificationData().getAction());
            MainActivity.Companion.getNotificationData()
                    .setActionDescription(App.Companion.getNotificationData().getActionDescription());
            App.Companion.getNotificationData().setTitle("");
        }
        // With an id extra, nothing is rendered here: the toolbar, title and WebView wait for the
        // view-model observer.
        if (getIntent().hasExtra(idKey)) {
            String id = getIntent().getStringExtra(idKey);
            abTestId = id == null ? "1" : id;
            getViewModel().loadAbTests();
        } else {
            RelativeLayout toolbar = (RelativeLayout) findViewById(ViewIds.toolbar);
            if (fromNews) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }

            // The title is set only for "ar", "fr" and "en"; any other language leaves the title
            // view unchanged. The analytics screen name always uses the English title.
            if (abTest != null) {
                if (lang != null && !isBlank(lang)) {
                    FirebaseAnalytics.getInstance(this)
                            .setCurrentScreen(this, "a/b testing: " + abTest.getTitleEn(), "AbTestsActivity");
                    TextView titleView = (TextView) findViewById(ViewIds.title_tv);
                    switch (lang) {
                        case "ar":
                            titleView.setText(abTest.getTitleAr());
                            break;
                        case "fr":
                            titleView.setText(abTest.getTitleFr());
                            break;
                        case "en":
                            titleView.setText(abTest.getTitleEn());
                            break;
                    }
                }
                String icon = abTest.getIcon();
                if (icon != null && !isBlank(icon)) {
                    Glide.with(this)
                            .load(icon)
                            .placeholder(R.drawable.ic_game)
                            .into((ImageView) findViewById(ViewIds.logo_iv));
                }
            }

            // The WebView is configured and loaded only for a non-blank URL; otherwise the page
            // area stays empty.
            if (!isBlank(newsUrl)) {
                WebView webView = (WebView) findViewById(ViewIds.news_wv);
                WebSettings settings = webView.getSettings();
                // JavaScript is on and file access from pages is off. LOAD_CACHE_ELSE_NETWORK
                // serves cached copies, even stale ones, before going to the network.
                settings.setJavaScriptEnabled(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setAllowFileAccess(false);
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                } else {
                    CookieManager.getInstance().setAcceptCookie(true);
                }
                // The WebClient gets a callback that only returns Unit, so it adds no behaviour of
                // its own through that hook.
                webView.loadUrl(newsUrl);
                webView.setWebViewClient(new WebClient(() -> Unit.INSTANCE));
            }
        }

        findViewById(ViewIds.back_iv).setOnClickListener(view -> onBackPressed());
        // With the permission already granted, the capture and share run at once. Otherwise a
        // request is made, and onRequestPermissionsResult repeats the same capture when it is
        // granted.
        findViewById(ViewIds.share_iv).setOnClickListener(view -> {
            // Check for WRITE_EXTERNAL_STORAGE permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                LinearLayout hiddenView = (LinearLayout) findViewById(ViewIds.news_readmore_container);
                // The callback passed to captureView hides the toolbar and returns Unit to satisfy
                // the Kotlin function type. The share link comes from getShareUrl, so it carries
                // the current abTestId.
                AdUtils.shareImage(AdUtils.captureView(hiddenView, it -> {
                    RelativeLayout toolbar = (RelativeLayout) findViewById(ViewIds.toolbar);
                    if (toolbar != null) {
                        toolbar.setVisibility(View.GONE);
                    }
                    return Unit.INSTANCE;
                }), getShareUrl(), "", this);
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "a/b testing share", "AbTestsActivity");
            } else {
                // This request code must match the one checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        });
    }

    /**
     * Shares the screen after checking that the necessary permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since a single permission is requested. An empty
        // result array, as when the request is cancelled, shares nothing.
        if (requestCode == 100) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted, share the screen
                LinearLayout hiddenView = (LinearLayout) findViewById(ViewIds.news_readmore_container);
                AdUtils.shareImage(AdUtils.captureView(hiddenView, it -> {
                    RelativeLayout toolbar = (RelativeLayout) findViewById(ViewIds.toolbar);
                    if (toolbar != null) {
                        toolbar.setVisibility(View.GONE);
                    }
                    return Unit.INSTANCE;
                }), getShareUrl(), "", this);
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "a/b testing share", "AbTestsActivity");
            }
        }
    }

    /**
     * Errors reported to this screen are ignored.
     */
    @Override
    public void onError(String error) {

    }

    @Override
    public void initVMObservers() {
        // listener for a/b tests from server
        getViewModel().getAbTests().observe(this, new Observer<List<AbTests>>() {
            @Override
            public void onChanged(List<AbTests> list) {
                List<AbTests> visibleTests = new ArrayList<>();
                for (AbTests item : list) {
                    if (item.getVisible()) {
                        visibleTests.add(item);
                    }
                }
                if (visibleTests.isEmpty()) {
                    return;
                }
                List<AbTests> matchingTests = new ArrayList<>();
                for (AbTests item : visibleTests) {
                    if (String.valueOf(item.getId()).equals(abTestId)) {
                        matchingTests.add(item);
                    }
                }
                if (matchingTests.isEmpty()) {
                    return;
                }
                abTest = matchingTests.get(0);
                // The English URL is always used, whatever the language.
                newsUrl = abTest.getUrlEn();
                ((RelativeLayout) findViewById(ViewIds.toolbar)).setVisibility(View.VISIBLE);
                // Language comes from the view model here, not from the intent extra.
                lang = getViewModel().getLanguage();

                if (abTest != null) {
                    if (lang != null && !isBlank(lang)) {
                        FirebaseAnalytics.getInstance(NewsReadMoreActivity.this).setCurrentScreen(
                                NewsReadMoreActivity.this, "AbTestsActivity: " + abTest.getTitleEn(),
                                "AbTestsActivity");
                        TextView titleView = (TextView) findViewById(ViewIds.title_tv);
                        switch (lang) {
                            case "ar":
                                titleView.setText(abTest.getTitleAr());
                                break;
                            case "fr":
                                titleView.setText(abTest.getTitleFr());
                                break;
                            case "en":
                                titleView.setText(abTest.getTitleEn());
                                break;
                        }
                    }
                    String icon = abTest.getIcon();
                    if (icon != null && !isBlank(icon)) {
                        Glide.with(NewsReadMoreActivity.this)
                                .load(icon)
                                .placeholder(R.drawable.ic_game)
                                .into((ImageView) findViewById(ViewIds.logo_iv));
                    }
                }

                // Tests getUrlEn but loads newsUrl; both hold the same value since newsUrl was
                // just assigned from it.
                if (!isBlank(abTest.getUrlEn())) {
                    WebView webView = (WebView) findViewById(ViewIds.news_wv);
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    settings.setAllowFileAccess(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    settings.setPluginState(WebSettings.PluginState.ON);
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                    } else {
                        CookieManager.getInstance().setAcceptCookie(true);
                    }
                    webView.loadUrl(newsUrl);
                    webView.setWebViewClient(new WebClient(() -> Unit.INSTANCE));
                }
            }
        });
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Without extras, setupView finds a blank URL and no id: the toolbar is hidden because
         * fromNews defaults to true, and no page loads.
         */
        public final Intent createIntent(Context context) {
            return new Intent(context, NewsReadMoreActivity.class);
        }

        /**
         * Creates an Intent with an abTestId as extra
         */
        public final Intent createIntentWithAbTestId(Context context, String abTestId) {
            // Takes the id path: setupView sees idKey and asks the view model to load tests.
            Intent intent = new Intent(context, NewsReadMoreActivity.class);
            intent.putExtra(idKey, abTestId);
            return intent;
        }

        public final Intent createIntentWithUrl(Context context, String url, AbTests abTest, boolean fromNews,
                String lang) {
            // setupView reads the abTest extra with getParcelableExtra, so the object must travel
            // as a Parcelable. A null url becomes "" on reading, which skips the WebView.
            Intent intent = new Intent(context, NewsReadMoreActivity.class);
            intent.putExtra(urlKey, url);
            intent.putExtra(fromNewsKey, fromNews);
            intent.putExtra(abTestKey, abTest);
            intent.putExtra(langKey, lang);

            return intent;
        }

        /**
         * These getters let other classes build or read the same extras without copying the key
         * strings.
         */
        public final String getFromNewsKey() {
            return fromNewsKey;
        }

        public final void setNotificationData(NotificationData data) {
            notificationData = data;
        }

        public final String getAbTestKey() {
            return abTestKey;
        }

        public final String getIdKey() {
            return idKey;
        }

        public final String getLangKey() {
            return langKey;
        }

        public final String getUrlKey() {
            return urlKey;
        }
    }
}
