/*
 * Shows one team's screen: a collapsing header with name, logo and favourite icon above a tab
 * pager, plus banner ads, an interstitial and an ad-countdown snackbar. onCreate sets the layout,
 * then setupViews reads the team id, tab, name and logo from intent extras or a deep-link URI,
 * hands the id to TeamVM and wires the pager, tabs and buttons. initVMObservers binds TeamVM and
 * main view-model LiveData back into those views. The team id, name and starting tab are static,
 * so every instance reads and writes the same values, while the logo lives on each instance.
 * getShareUrl turns the current page into a link, and handleDeepLinkIntents maps the same tab
 * names back to page indexes.
 */
package com.ixdemex.mobiscore.ui.team;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.palette.graphics.Palette;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ViewIds;
import com.ixdemex.mobiscore.data.models.Ads.AppAds;
import com.ixdemex.mobiscore.data.models.Ads.Banner;
import com.ixdemex.mobiscore.data.models.Favourites.Favourite;
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;
import com.ixdemex.mobiscore.ui.video.fullscreen.FullscreenVideoFragment;
import com.ixdemex.mobiscore.utils.AdUtils;
import com.ixdemex.mobiscore.utils.AppConfig;
import com.ixdemex.mobiscore.utils.CustomTabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import org.koin.androidx.viewmodel.compat.ViewModelCompat;

import java.util.HashMap;
import java.util.Set;

public final class TeamActivity extends BaseActivity {
    /**
     * Static, so it keeps its value between openings: when an intent has no tab extra, the pager
     * starts on the tab from the last intent that carried one, or on 0 before any did.
     */
    private static int initialTab;
    /**
     * Intent extra keys; the static block at the end gives their values.
     */
    private static String teamIdKey;
    /**
     * Read before teamIdKey when choosing the id; its value is a String parsed with
     * Long.parseLong, unlike the long extra under teamIdKey.
     */
    private static String notificationTeamIdKey;
    private static String teamNameKey;
    private static String teamLogoKey;
    private static String tabKey;
    /**
     * Shared by every instance; -1 until setupViews or a deep link stores an id, and the Firebase
     * screen name reads it.
     */
    private static long teamId;
    /**
     * Shared by every instance; set from the name extra and again from each Favourite the view
     * model emits.
     */
    private static String teamName;
    /**
     * Maps boxed view ids to views for getCachedView; created on first lookup.
     */
    private HashMap viewCache;
    public static final Companion Companion;
    /**
     * Logo URL for this instance; while it is empty, loadLogo shows the placeholder resource
     * instead of loading anything.
     */
    private String teamLogo;
    /**
     * Subscription to the app-wide ad countdown; onCreate makes at most one per instance and
     * onDestroy disposes it.
     */
    private Disposable countdownDisposable;
    private final String STORAGE_PERMISSION;
    /**
     * onRequestPermissionsResult compares against this value to finish a share after the storage
     * prompt.
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE;
    /**
     * Koin delegate; the TeamVM is created or fetched on the first getViewModel call, not here.
     */
    private final Lazy viewModelDelegate;

    public TeamActivity() {
        this.STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        this.STORAGE_PERMISSION_REQUEST_CODE = 100;
        this.viewModelDelegate = ViewModelCompat.viewModel(this, TeamVM.class);
        this.teamLogo = "";
    }

    /**
     * Switches the favourite icon between the favourite-team and not-favourite drawables; called
     * with the view model's state during setup and on each favouriteState change.
     */
    private final void handleFav(final boolean isFav) {
        ImageView image;
        if (isFav) {
            image = (ImageView) this.getCachedView(ViewIds.fav_league_iv);
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fav_team));
        } else {
            image = (ImageView) this.getCachedView(ViewIds.fav_league_iv);
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_league_not_fav));
        }
    }

    /**
     * The branch tests the teamLogo field while Glide loads the logo argument; both callers pass
     * that field, so they agree. An empty logo sets the placeholder directly; otherwise Glide
     * loads a bitmap, showing the placeholder meanwhile, puts it in the header image and then
     * tints the header from it.
     */
    private final void loadLogo(final String logo) {
        if (teamLogo.length() > 0) {
            Glide.with(this).asBitmap().placeholder(R.drawable.placeholder_team).load(logo).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ((ImageView) TeamActivity.this.getCachedView(ViewIds.league_collapsing_iv)).setImageBitmap(resource);
                    // The bitmap arrives asynchronously, so the screen may already be closing; in
                    // that case the palette tinting is skipped.
                    BaseActivity activity = TeamActivity.this;
                    if(!activity.isActivityFinishing(activity))
                        // Tint the header, tabs and status bar from the logo's dark vibrant colour.
                        Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public final void onGenerated(Palette palette) {
                                // Each of the three colours below repeats the same lookup: the
                                // dark vibrant swatch's RGB, or null when the palette or the
                                // swatch is missing.
                                ImageView background = (ImageView) TeamActivity.this.getCachedView(ViewIds.league_background);
                                Integer headerRgb;
                                if(palette == null) {
                                    headerRgb = null;
                                } else {
                                    Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                                    if(darkVibrantSwatch == null) {
                                        headerRgb = null;
                                    } else {
                                        headerRgb = darkVibrantSwatch.getRgb();
                                    }
                                }
                                // Header and tabs pass factor 0.6 and the status bar 0.4. Whenever
                                // darkenColor returns null, colorPrimary is used instead.
                                Integer headerColor = AdUtils.darkenColor(headerRgb, 0.6F);
                                int color = headerColor != null ? headerColor.intValue() : ContextCompat.getColor(TeamActivity.this, R.color.colorPrimary);
                                background.setBackground(new ColorDrawable(color));
                                CustomTabLayout tabs = (CustomTabLayout) TeamActivity.this.getCachedView(ViewIds.league_tabs);
                                Integer tabsRgb;
                                if(palette == null) {
                                    tabsRgb = null;
                                } else {
                                    Palette.Swatch darkVibrantSwatch1 = palette.getDarkVibrantSwatch();
                                    if(darkVibrantSwatch1 == null) {
                                        tabsRgb = null;
                                    } else {
                                        tabsRgb = darkVibrantSwatch1.getRgb();
                                    }
                                }
                                Integer tabsColor = AdUtils.darkenColor(tabsRgb, 0.6F);
                                color = tabsColor != null ? tabsColor.intValue() : ContextCompat.getColor(TeamActivity.this, R.color.colorPrimary);
                                tabs.setBackground(new ColorDrawable(color));
                                // setStatusBarColor exists only from API 21, so older devices keep
                                // their status bar colour.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = TeamActivity.this.getWindow();
                                    // Without this flag, setStatusBarColor has no visible effect.
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    Integer statusBarRgb;
                                    if(palette == null) {
                                        statusBarRgb = null;
                                    } else {
                                        Palette.Swatch darkVibrantSwatch2 = palette.getDarkVibrantSwatch();
                                        if(darkVibrantSwatch2 == null) {
                                            statusBarRgb = null;
                                        } else {
                                            statusBarRgb = darkVibrantSwatch2.getRgb();
                                        }
                                    }
                                    Integer statusBarColor = AdUtils.darkenColor(statusBarRgb, 0.4F);
                                    window.setStatusBarColor(statusBarColor != null ? statusBarColor.intValue() : ContextCompat.getColor(TeamActivity.this, R.color.colorPrimary));
                                }
                            }
                        });
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } else ((ImageView) this.getCachedView(ViewIds.league_collapsing_iv)).setImageResource(
                R.drawable.placeholder_team
        );
    }

    private final String getShareUrl() {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(AppConfig.Companion.getScheme())
                .authority(AppConfig.Companion.getHost())
                .appendPath(AppConfig.Companion.getTeamPath())
                .appendQueryParameter(AppConfig.Companion.getIdParam(), String.valueOf(getViewModel().getTeamId()));
        ViewPager2 pager = (ViewPager2) this.getCachedView(ViewIds.league_pager);
        // These page indexes must match those in handleDeepLinkIntents, so that opening a shared
        // link lands on the page that was shared.
        switch(pager.getCurrentItem()) {
            case 0:
                uriBuilder.appendQueryParameter(
                        AppConfig.Companion.getTabParam(),
                        AppConfig.Companion.getMatchesTab()
                );
                break;
            case 1:
                uriBuilder.appendQueryParameter(
                        AppConfig.Companion.getTabParam(),
                        AppConfig.Companion.getNewsTab()
                );
                break;
            case 2:
                uriBuilder.appendQueryParameter(
                        AppConfig.Companion.getTabParam(),
                        AppConfig.Companion.getStandingsTab()
                );
                break;
            case 3:
                uriBuilder.appendQueryParameter(
                        AppConfig.Companion.getTabParam(),
                        AppConfig.Companion.getVideosTab()
                );
                break;
            case 4:
                uriBuilder.appendQueryParameter(
                        AppConfig.Companion.getTabParam(),
                        AppConfig.Companion.getPlayersTab()
                );
                break;
            case 5: uriBuilder.appendQueryParameter(
                    AppConfig.Companion.getTabParam(),
                    AppConfig.Companion.getCompareTab()
            )
                    .appendQueryParameter(
                        AppConfig.Companion.getCompareParam(),
                        getViewModel().getCompareId()
                );
                break;
        }
        String uri = uriBuilder.build().toString();
        return uri;
    }

    /**
     * Does nothing unless the intent carries a data URI. An id query parameter replaces the team
     * id and reloads the team; a tab parameter selects the matching page. Runs at the end of
     * setupViews, after the pager has its adapter, and again from onNewIntent.
     */
    private final void handleDeepLinkIntents() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            Intent intent01 = getIntent();
            if (intent01 != null) {
                Uri data = intent01.getData();
                if (data != null) {
                    Set<String> queryParameterNames = data.getQueryParameterNames();
                    // Writes both the view model and the static teamId, then loads the team and
                    // refreshes so the linked team replaces whatever was shown.
                    if ( queryParameterNames != null && queryParameterNames.contains(AppConfig.Companion.getIdParam())) {
                        Intent idIntent = getIntent();
                        String idParam = idIntent == null || idIntent.getData() == null ? null
                                : idIntent.getData().getQueryParameter(AppConfig.Companion.getIdParam());
                        // An id parameter with no value, or one that is not a number, sets the id
                        // to -1.
                        Long linkId = idParam != null ? StringsKt.toLongOrNull(idParam) : null;
                        getViewModel().setTeamId(linkId != null ? linkId : -1L);
                        teamId = getViewModel().getTeamId();
                        getViewModel().loadTeam();
                        getViewModel().refresh();
                    }
                }
            }
            Intent intent02 = getIntent();
            if (intent02 != null) {
                Uri data = intent02.getData();
                if (data != null) {
                    Set<String> queryParameterNames = data.getQueryParameterNames();
                    // A missing, empty or unknown tab value matches none of the names below and
                    // leaves the pager on its current page.
                    if ( queryParameterNames != null && queryParameterNames.contains(AppConfig.Companion.getTabParam())) {
                        String option =
                                (getIntent() ==
                                null ? null : getIntent().getData()) ==
                                null ? null : getIntent().getData().getQueryParameter(AppConfig.Companion.getTabParam());

                        if(TextUtils.equals(option, AppConfig.Companion.getMatchesTab()))
                            (
                                (ViewPager2) getCachedView(ViewIds.league_pager)
                            ).setCurrentItem(0);
                        else if(TextUtils.equals(option, AppConfig.Companion.getNewsTab()))
                            (
                                (ViewPager2) getCachedView(ViewIds.league_pager)
                            ).setCurrentItem(1);
                        else if(TextUtils.equals(option, AppConfig.Companion.getStandingsTab()))
                            (
                                (ViewPager2) getCachedView(ViewIds.league_pager)
                            ).setCurrentItem(2);
                        else if(TextUtils.equals(option, AppConfig.Companion.getVideosTab()))
                            (
                                (ViewPager2) getCachedView(ViewIds.league_pager)
                            ).setCurrentItem(3);
                        else if(TextUtils.equals(option, AppConfig.Companion.getPlayersTab()))
                            (
                                (ViewPager2) getCachedView(ViewIds.league_pager)
                            ).setCurrentItem(4);
                        else if(TextUtils.equals(option, AppConfig.Companion.getCompareTab())) {
                            (
                                (ViewPager2) getCachedView(ViewIds.league_pager)
                            ).setCurrentItem(5);
                            // The compare id becomes the link's compare parameter, or an empty
                            // string when the link has none.
                            getViewModel().setCompareId(String.valueOf(
                                (getIntent() ==
                                null ? null: getIntent().getData()) == null ? null: getIntent().getData().getQueryParameter(AppConfig.Companion.getCompareParam()) == null ?
                                    "": getIntent().getData().getQueryParameter(AppConfig.Companion.getCompareParam())));
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once from onCreate after the layout is set. Counts this opening for the interstitial,
     * wires the refresh, favourite, share and back controls, reads the intent extras, builds the
     * pager and tabs, and finally applies any deep link.
     */
    private final void setupViews() {
        // The counter is app-wide and counts every opening of this screen. The interstitial shows
        // once the counter reaches the home frequency, and the counter then restarts. With
        // frequency 3, the third, sixth and ninth openings show it.
        App.Companion.setInterstitialCounter(App.Companion.getInterstitialCounter() + 1);
        // When interstitials are disabled the counter still grows on each opening and is not reset
        // here.
        if(App.Companion.isInterstitialEnabled() && App.Companion.getInterstitialCounter() >= AppAds.INSTANCE.getInterstitialHome().getFrequency()) {
            App.Companion.setInterstitialCounter(0);
            AdUtils.showInterstitial(this);
        }
        ((SwipeRefreshLayout) this.getCachedView(ViewIds.league_swipe))
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public final void onRefresh() {
                        // The refreshing observer, not this listener, turns the spinner off again.
                        TeamActivity.this.getViewModel().refresh();
                    }
                });
        ((ImageView) this.getCachedView(ViewIds.fav_league_iv))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // The icon does not change here; it changes when favouriteState emits the
                        // new state.
                        TeamActivity.this.getViewModel().toggleFavourite();
                    }
                });
        ((ImageView) this.getCachedView(ViewIds.share_league_iv))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // With storage permission the screen is captured and shared at once;
                        // without it a permission request is made, and onRequestPermissionsResult
                        // finishes the share once the user answers.
                        if (ContextCompat.checkSelfPermission(TeamActivity.this, getSTORAGE_PERMISSION()) == PackageManager.PERMISSION_GRANTED) {
                            MotionLayout motionLayout = (MotionLayout) TeamActivity.this.getCachedView(ViewIds.league_coordinator);
                            // Hides the ads and buttons before the screen is captured.
                            final class ShareRevealAction implements Function1<View, Unit> {
                                @Override
                                public Unit invoke(View it) {
                                    View ads = TeamActivity.this.getCachedView(ViewIds.ads);
                                    if(ads != null)
                                        ads.setVisibility(View.INVISIBLE);
                                    ImageView imageView = (ImageView)TeamActivity.this.getCachedView(ViewIds.league_back_iv);
                                    if (imageView != null)
                                        imageView.setVisibility(View.INVISIBLE);
                                    ImageView imageView2 = (ImageView) TeamActivity.this.getCachedView(ViewIds.share_league_iv);
                                    if (imageView2 != null) {
                                        imageView2.setVisibility(View.INVISIBLE);
                                    }
                                    return Unit.INSTANCE;
                                }
                            }

                            // The share text is the link for the page showing now.
                            AdUtils.shareImage(AdUtils.captureView(motionLayout, new ShareRevealAction()),
                                    getShareUrlFor(TeamActivity.this), "", TeamActivity.this);
                            AdUtils.logShare(TeamActivity.this, "Team");
                        } else {
                            TeamActivity activity = TeamActivity.this;
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{getSTORAGE_PERMISSION()},
                                    getSTORAGE_PERMISSION_REQUEST_CODE());
                        }
                    }
                });
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.league_swipe))
                .setColorSchemeColors(
                        ContextCompat.getColor(this, R.color.colorPrimary),
                        ContextCompat.getColor(this, R.color.text_blue_light)
        );
        // The tab extra is a String: a null value counts as page 0, and a value that is not a
        // whole number makes Integer.parseInt throw.
        if (getIntent().hasExtra(tabKey))
            initialTab = Integer.parseInt(
                    getIntent().getStringExtra(tabKey) == null ?
                    "0" : getIntent().getStringExtra(tabKey)
            );

        // A notification's string id wins over the long extra, and with neither extra the id is 0.
        // The notification value must parse as a long, or Long.parseLong throws.
        teamId = getIntent().hasExtra(notificationTeamIdKey) ? Long.parseLong(
            getIntent().getStringExtra(notificationTeamIdKey)
        ) :
            getIntent()
                .getLongExtra(teamIdKey, 0L);

        // The id must reach the view model before loadTeam runs.
        getViewModel().setTeamId(teamId);
        getViewModel().loadTeam();
        // The name and logo from the extras fill the header at once; the Favourite observer
        // overwrites both when the view model delivers the team.
        if (getIntent().hasExtra(teamNameKey)) {
            teamName = getIntent().getStringExtra(teamNameKey);
            TextView textView = (TextView) this.getCachedView(ViewIds.league_name_tv);
            textView.setText(teamName);
        }
        if (getIntent().hasExtra(teamLogoKey)) {
            teamLogo = getIntent().getStringExtra(teamLogoKey);
        }
        loadLogo(teamLogo);
        // Sets the starting icon from the view model; later changes arrive through the
        // favouriteState observer.
        handleFav(getViewModel().isFavourite(teamId));
        ((ImageView) this.getCachedView(ViewIds.league_back_iv))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        TeamActivity.this.onBackPressed();
                    }
                });
        // After the adapter is set, up to two pages on each side of the current one are kept
        // alive.
        final TeamPagerAdapter adapter = new TeamPagerAdapter(this);
        ((ViewPager2)this.getCachedView(ViewIds.league_pager)).setAdapter(adapter);
        ((ViewPager2)this.getCachedView(ViewIds.league_pager)).setOffscreenPageLimit(2);
        ((ViewPager2)this.getCachedView(ViewIds.league_pager)).setCurrentItem(initialTab);
        // Labels by position: 0 matches, 1 news, 2 standings, 3 match videos, 4 players, 5
        // compare, and match videos again for any higher position.
        new TabLayoutMediator(
            (CustomTabLayout)getCachedView(ViewIds.league_tabs),
            (ViewPager2)getCachedView(ViewIds.league_pager),
            new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public final void onConfigureTab(TabLayout.Tab tab, int position) {
                    tab.setText(
                            position != 0 ?
                            position != 1 ?
                            position != 2 ?
                            position != 3 ?
                            position != 4 ?
                            position != 5 ?
                            TeamActivity.this.getString(R.string.match_videos) :
                            TeamActivity.this.getString(R.string.compare) :
                            TeamActivity.this.getString(R.string.players) :
                            TeamActivity.this.getString(R.string.match_videos) :
                            TeamActivity.this.getString(R.string.standings) :
                            TeamActivity.this.getString(R.string.news) :
                            TeamActivity.this.getString(R.string.matches, ""));

                }
            }).attach();
        ((ViewPager2)this.getCachedView(ViewIds.league_pager)).setCurrentItem(initialTab);
        ((ViewPager2)this.getCachedView(ViewIds.league_pager))
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                        SwipeRefreshLayout swipe = (SwipeRefreshLayout) TeamActivity.this.getCachedView(ViewIds.league_swipe);
                        // Pull-to-refresh only while the pager is idle.
                        if(!swipe.isRefreshing()) {
                            boolean enabled = state == ViewPager2.SCROLL_STATE_IDLE;
                            SwipeRefreshLayout league_swipe = (SwipeRefreshLayout) TeamActivity.this.getCachedView(ViewIds.league_swipe);
                            if(league_swipe != null)
                                (league_swipe).setEnabled(enabled);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // Every selection of a page other than 0 tells the first page it was left,
                        // even when moving between two other pages.
                        if(position != 0)
                            adapter.getFirstPage().onPageLeft();
                    }
                });
        // Runs last so a link's id and tab override the extras read above.
        handleDeepLinkIntents();
    }

    /**
     * Binds view-model LiveData to the views; each observer runs on the main thread while this
     * activity's lifecycle allows. Between the observers it also starts the view model's loading.
     */
    @Override
    public void initVMObservers() {
        // The MotionLayout collapse transition is switched on or off by the view model's
        // transitionEnabled flag.
        getViewModel().getTransitionEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                ((MotionLayout)TeamActivity.this.getCachedView(ViewIds.league_coordinator)).getTransition(
                        R.id.league_transition
                        ).setEnable(it);
            }
        });

        // Only a banner whose enabled value is 1 is shown; any other value leaves the ad views
        // untouched.
        getMainViewModel().getBannerLiveData().observe(this, new Observer<Banner>() {
            @Override
            public final void onChanged(Banner banner) {
                if(banner.getEnabled() == 1) {
                    // The close button hides both the ad holder and itself; a later enabled banner
                    // makes the holder visible again.
                    ImageView imageView = (ImageView)TeamActivity.this.getCachedView(ViewIds.closeAddBtn);
                    if (imageView != null)
                        imageView.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View it) {
                                        // GONE, so the closed ad takes no space.
                                        RelativeLayout googleAdView = (RelativeLayout)TeamActivity.this.getCachedView(ViewIds.googleAdView);
                                        googleAdView.setVisibility(View.GONE);
                                        ImageView close = (ImageView)TeamActivity.this.getCachedView(ViewIds.closeAddBtn);
                                        close.setVisibility(View.GONE);
                                    }
                                }
                        );
                    RelativeLayout googleAdView = (RelativeLayout)TeamActivity.this.getCachedView(ViewIds.googleAdView);
                    if (googleAdView != null)
                        (googleAdView).setVisibility(View.VISIBLE);
                    LinearLayout adContainer = (LinearLayout)TeamActivity.this.getCachedView(ViewIds.ad_container);
                    if(adContainer != null)
                        adContainer.setVisibility(View.VISIBLE);
                    final TeamActivity activity = TeamActivity.this;
                    // On success the ad view is added to the holder and the close button is shown.
                    // On failure the holder and button are hidden, and the fallback is tried only
                    // while ads are not disabled and the fallback has not already failed, with the
                    // same show and hide handling.
                    AdUtils.loadBanner(activity, banner, AppAds.INSTANCE.getFallback(), false, 0,
                        new Function1<AdView, Unit>() {
                            @Override
                            public Unit invoke(AdView adView) {
                                ((RelativeLayout) TeamActivity.this.getCachedView(ViewIds.googleAdView)).addView(adView);
                                RelativeLayout googleAdView1 = (RelativeLayout) TeamActivity.this.getCachedView(ViewIds.googleAdView);
                                googleAdView1.setVisibility(View.VISIBLE);
                                ImageView closeAddBtn = (ImageView) TeamActivity.this.getCachedView(ViewIds.closeAddBtn);
                                if(closeAddBtn != null)
                                    closeAddBtn.setVisibility(View.VISIBLE);
                                return Unit.INSTANCE;
                            }
                        }, new Function1<Integer, Unit>() {
                            @Override
                            public Unit invoke(Integer it) {
                                RelativeLayout googleAdView = (RelativeLayout)TeamActivity.this.getCachedView(ViewIds.googleAdView);
                                googleAdView.setVisibility(View.GONE);
                                ImageView closeAddBtn = (ImageView) TeamActivity.this.getCachedView(ViewIds.closeAddBtn);
                                if (closeAddBtn != null) {
                                    closeAddBtn.setVisibility(View.GONE);
                                }
                                // Fall back to the publisher banner when the main one fails.
                                if(!App.Companion.isAdDisabled() && !App.Companion.isFallbackFailed()) {
                                    AdUtils.loadFallbackBanner(
                                            TeamActivity.this,
                                            AppAds.INSTANCE.getFallback(),
                                            0,
                                            new Function1<PublisherAdView, Unit>() {
                                                @Override
                                                public Unit invoke(PublisherAdView pub) {
                                                    ((RelativeLayout) TeamActivity.this.getCachedView(
                                                            ViewIds.googleAdView
                                                    )).addView(
                                                            pub
                                                    );
                                                    RelativeLayout googleAdView1 =
                                                            (RelativeLayout) TeamActivity.this.getCachedView(
                                                                    ViewIds.googleAdView
                                                    );
                                                    googleAdView1.setVisibility(View.VISIBLE);
                                                    ImageView closeAddBtn1 = (ImageView) TeamActivity.this.getCachedView(ViewIds.closeAddBtn);
                                                    if (closeAddBtn1 != null) {
                                                        closeAddBtn1.setVisibility(View.VISIBLE);
                                                    }
                                                    return Unit.INSTANCE;
                                                }
                                            },
                                            new Function1<Integer, Unit>() {
                                                @Override
                                                public Unit invoke(Integer it) {
                                                    RelativeLayout googleAdView1 =
                                                            (RelativeLayout) TeamActivity.this.getCachedView(
                                                                    ViewIds.googleAdView
                                                    );
                                                    googleAdView1.setVisibility(View.GONE);
                                                    ImageView closeAddBtn1 = (ImageView) TeamActivity.this.getCachedView(ViewIds.closeAddBtn);
                                                    if (closeAddBtn1 != null) {
                                                        closeAddBtn1.setVisibility(View.GONE);
                                                    }
                                                    return Unit.INSTANCE;
                                                }
                                            }
                                    );
                                }
                                return Unit.INSTANCE;
                            }
                        }
                    );
                }
            }
        });
        getViewModel().setFirstLoad(true);
        getViewModel().loadInitialData();
        // Loads the team a link named to compare with, if any.
        getViewModel().loadData();

        // Each video request puts the window into full screen and places the player fragment over
        // the screen content on the back stack, so back pops it. The pair holds the video string
        // and an int, passed to newInstance in that order.
        getViewModel().getVideoToPlay().observe(this, new Observer<Pair<String, Integer>>() {
            @Override
            public final void onChanged(Pair<String, Integer> video) {
                Window window = TeamActivity.this.getWindow();
                if(window != null)
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                TeamActivity.this.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.league_coordinator,
                            FullscreenVideoFragment.newInstance(video.getFirst(), video.getSecond().intValue()),
                            FullscreenVideoFragment.TAG
                        )
                        .addToBackStack(FullscreenVideoFragment.getStackTag())
                        .commit();
            }
        });

        // The swipe spinner follows the view model's refreshing flag, including a refresh started
        // by a pull.
        getViewModel().getRefreshing().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                SwipeRefreshLayout league_swipe = (SwipeRefreshLayout) TeamActivity.this.getCachedView(ViewIds.league_swipe);
                league_swipe.setRefreshing(it);
            }
        });

        // A missing name or logo becomes an empty string, so a team without a logo gets the
        // placeholder from loadLogo. The static name and this instance's logo are stored before
        // the header is redrawn from them.
        getViewModel().getFavourite().observe(this, new Observer<Favourite>() {
            @Override
            public final void onChanged(Favourite team) {
                String str;
                TeamActivity.Companion companion = Companion;
                String name = team.getName();
                if(name == null)
                    str = "";
                else str = name;
                companion.setTeamName(str);
                TeamActivity activity = TeamActivity.this;
                String logo = team.getLogo();
                if(logo == null)
                    logo = "";
                activity.setTeamLogo(logo);
                TextView league_name_tv = (TextView) TeamActivity.this.getCachedView(ViewIds.league_name_tv);
                league_name_tv.setText(TeamActivity.Companion.getTeamName());
                TeamActivity.loadLogoFor(TeamActivity.this, TeamActivity.this.getTeamLogo());
                Context context = TeamActivity.this;
                // For English name X and static id 42 the screen name reads "Team: X [42]", and
                // the screen class is TeamActivity.
                FirebaseAnalytics.getInstance(context == null ? App.Companion.getAppContext() : context).setCurrentScreen(
                        TeamActivity.this,
                        "Team: " + team.getNameEn() + " [" + TeamActivity.Companion.getTeamId()+"]",
                        Reflection.getOrCreateKotlinClass(TeamActivity.class).getSimpleName()
                );
            }
        });
        getViewModel().getFavouriteState().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                final TeamActivity activity = TeamActivity.this;
                TeamActivity.handleFavFor(activity, it.booleanValue());
            }
        });
    }

    // Caches view lookups by id.
    public View getCachedView(int resId) {
        if(this.viewCache == null)
            this.viewCache = new HashMap();

        // Keys are autoboxed Integer ids. A lookup that finds nothing stores null, and a null
        // entry reads as missing, so findViewById runs again on the next call. Entries stay for
        // the activity's life.
        View view = (View) viewCache.get(resId);
        if(view == null) {
            view = this.findViewById(resId);
            viewCache.put(resId, view);
        }

        return view;
    }

    public final String getSTORAGE_PERMISSION() {
        return this.STORAGE_PERMISSION;
    }

    public final int getSTORAGE_PERMISSION_REQUEST_CODE() {
        return this.STORAGE_PERMISSION_REQUEST_CODE;
    }

    public final String getTeamLogo() {
        return this.teamLogo;
    }

    public final void setTeamLogo(String logo) {
        this.teamLogo = logo;
    }

    public final TeamVM getViewModel() {
        return (TeamVM) this.viewModelDelegate.getValue();
    }

    /**
     * The app-wide ad-countdown snackbar is dismissed on every back press, whatever is popped
     * afterwards.
     */
    @Override
    public void onBackPressed() {
        App.Companion.getAdTimerSnackbar().dismiss();
        // Landscape is set for video playback. Back first clears full screen and returns to
        // portrait, then goes on to pop the player.
        if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            Window window = this.getWindow();
            if (window != null)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onBackPressed();
    }

    /**
     * The layout must be set before setupViews looks up views, and the snackbar is anchored to the
     * coordinator view that the layout provides. App gets this activity as its context before
     * setupViews runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_team);
        App.Companion.setContext(this);
        this.setupViews();
        // LENGTH_INDEFINITE keeps the snackbar until it is dismissed. onResume replaces
        // it with a new one.
        App.Companion.setAdTimerSnackbar(
                Snackbar.make(
                    ((MotionLayout) this.getCachedView(ViewIds.league_coordinator)),
                    "",
                    Snackbar.LENGTH_INDEFINITE
                )
        );
        // Subscribed on an io thread and observed on the main thread, where the snackbar can be
        // updated; errors go to IgnoreErrorConsumer.
        if(this.countdownDisposable == null)
            this.countdownDisposable = App.Companion.getAdTimerCounter().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Integer>() {
                    @Override
                    public final void accept(Integer integer) {
                        // Any value other than -1 or 0 sets the text to the ad timer label, the
                        // number and the seconds label; 0 keeps the previous text. Every value
                        // shows the snackbar if it is hidden, and -1 then dismisses it at once.
                        // For example 5 shows the ad timer label, then 5, then the seconds label.
                        if(integer == null || integer != -1)
                            if(integer == null || integer != 0)
                                App.Companion.getAdTimerSnackbar().setText(
                                TeamActivity.this.getString(R.string.ad_timer) +
                                " "+
                                integer +
                                " " +
                                TeamActivity.this.getString(R.string.sec)
                            );

                        if(!App.Companion.getAdTimerSnackbar().isShown())
                            App.Companion.getAdTimerSnackbar().show();

                        if(integer != null && integer == -1)
                            App.Companion.getAdTimerSnackbar().dismiss();
                    }
                }
                , IgnoreErrorConsumer.instance);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.share_menu, menu);
        // Returning true lets the inflated share menu show; item clicks go to the superclass.
        return true;
    }

    @Override
    public void onError(final String error) {
    }

    /**
     * setIntent must come first, because handleDeepLinkIntents reads getIntent(); otherwise the
     * previous link would be handled again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        this.handleDeepLinkIntents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends the countdown subscription so its observer stops updating the snackbar for a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.countdownDisposable != null) {
            this.countdownDisposable.dispose();
        }
    }

    /**
     * While paused, the shared interstitial, if one exists, has its listener removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        InterstitialAd ad = App.Companion.getInterstitialAd();
        if(ad != null)
            ad.setAdListener(null);
    }

    /**
     * Completes a share that the share button could not finish because storage permission was
     * missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant captures and shares the screen with its link. Every
        // other result, including the empty grantResults of a cancelled dialog, shares only the
        // link.
        if(requestCode == this.STORAGE_PERMISSION_REQUEST_CODE && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MotionLayout league_coordinator =
                    (MotionLayout)getCachedView(ViewIds.league_coordinator);
            // Repeats the share button's capture: ads, back and share buttons are hidden before
            // the coordinator is captured.
            AdUtils.shareImage(
                AdUtils.captureView(
                    league_coordinator,
                    new Function1<View, Unit>() {
                        @Override
                        public Unit invoke(View it) {
                            View ads = TeamActivity.this.getCachedView(ViewIds.ads);
                            if(ads != null)
                                ads.setVisibility(View.INVISIBLE);
                            ImageView imageView =
                                    (ImageView) TeamActivity.this.getCachedView(
                                            ViewIds.league_back_iv
                            );
                            if(imageView != null)
                                imageView.setVisibility(View.INVISIBLE);
                            ImageView imageView2 =
                                    (ImageView) TeamActivity.this.getCachedView(
                                            ViewIds.share_league_iv
                            );
                            if(imageView2 != null) {
                                imageView2.setVisibility(View.INVISIBLE);
                            }
                            return Unit.INSTANCE;
                        }
                    }
            ), getShareUrl(), "", this);
        } else {
            AdUtils.shareLink(this, getShareUrl());
        }

        // Logged for every result, whether an image or only the link was shared.
        AdUtils.logShare(this, "Team");
    }

    /**
     * Each resume makes a fresh indefinite snackbar anchored to this screen's coordinator; the
     * countdown subscription writes to whichever snackbar App holds at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.Companion.setAdTimerSnackbar(
                Snackbar.make(
                        (MotionLayout)getCachedView(ViewIds.league_coordinator),
                        "",
                        Snackbar.LENGTH_INDEFINITE
                )
        );
    }

    /**
     * Whenever the screen stops being visible, the countdown snackbar is dismissed and App's
     * interstitial reference is dropped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        App.Companion.getAdTimerSnackbar().dismiss();
        App.Companion.setInterstitialAd(null);
    }

    /**
     * Builds intents for this screen and forwards to the static team fields.
     */
    public static final class Companion {
        private Companion() {}

        public final Intent newIntent(Context context) {
            return new Intent(context, TeamActivity.class);
        }

        /**
         * The tab goes in as a String, which setupViews parses with Integer.parseInt; the id goes
         * in as a long under the team_id key, not the notification key.
         */
        public final Intent createIntent(Context context,
                                         long teamId,
                                         String teamName,
                                         String teamLogo,
                                         String tab) {
            Intent intent = new Intent(context, TeamActivity.class);
            intent.putExtra(getTeamIdKey(), teamId);
            intent.putExtra(getTeamNameKey(), teamName);
            intent.putExtra(getTeamLogoKey(), teamLogo);
            intent.putExtra(getTabKey(), tab);
            return intent;
        }

        // Fills in the defaults chosen by the bits of mask.
        public static Intent createIntentWithDefaults(
                TeamActivity.Companion companion, Context context, long teamId, String teamName, String teamLogo,
                String tab, int mask, Object marker) {
            // Bit 4 empties the name, bit 8 the logo, and bit 16 sets the tab to "0"; other bits
            // change nothing. Mask 16 keeps the name and logo and opens page 0, while mask 28
            // applies all three defaults.
            if((mask & 4) != 0) {
                teamName = "";
            }

            if((mask & 8) != 0) {
                teamLogo = "";
            }

            if((mask & 16) != 0) {
                tab = String.valueOf(0);
            }

            return companion.createIntent(context, teamId, teamName, teamLogo, tab);
        }

        public final String getTeamIdKey() {
            return TeamActivity.getTeamIdKey();
        }

        public final String getTeamNameKey() {
            return TeamActivity.getTeamNameKey();
        }

        public final String getTeamLogoKey() {
            return TeamActivity.getTeamLogoKey();
        }

        public final String getTabKey() {
            return TeamActivity.getTabKey();
        }

        public final long getTeamId() {
            return TeamActivity.getTeamId();
        }

        public final void setTeamName(String  name) {
            TeamActivity.setTeamName(name);
        }

        public final String getTeamName() {
            return TeamActivity.getTeamName();
        }
    }

    static {
        // teamId starts at -1 and teamName as empty until a screen sets them.
        Companion = new Companion();
        teamIdKey = "team_id";
        notificationTeamIdKey = "notification_team_id";
        teamNameKey = "team_name";
        teamLogoKey = "team_logo";
        tabKey = "tab";
        teamId = -1L;
        teamName = "";
    }

    /**
     * Static pass-throughs to the private instance methods, called from the share listener and the
     * two favourite observers.
     */
    public static final String getShareUrlFor(TeamActivity activity) {
        return activity.getShareUrl();
    }

    public static final void loadLogoFor(TeamActivity activity, String logo) {
        activity.loadLogo(logo);
    }

    public static final void handleFavFor(TeamActivity activity, boolean isFav) {
        activity.handleFav(isFav);
    }

    // For Kotlin callers: opens the team on the default tab.
    public static final Intent createIntent(Context context, long teamId, String teamName, String teamLogo) {
        // Passes mask 16 with a null tab, so the tab becomes "0" and the pager opens on page 0.
        return Companion.createIntentWithDefaults(Companion, context, teamId, teamName, teamLogo, null, 16, null);
    }

    /**
     * Static accessors for the keys and for the id and name shared by all instances; the Companion
     * methods forward to these.
     */
    public static final String getTeamIdKey() {
        return teamIdKey;
    }

    public static final String getTeamNameKey() {
        return teamNameKey;
    }

    public static final String getTeamLogoKey() {
        return teamLogoKey;
    }

    public static final String getTabKey() {
        return tabKey;
    }

    public static final long getTeamId() {
        return teamId;
    }

    public static final void setTeamName(String name) {
        teamName = name;
    }

    public static final String getTeamName() {
        return teamName;
    }

}
