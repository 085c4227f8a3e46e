/*
 * Gives the screens one class of int constants for the view ids they look up, each copied from the
 * R.id field of the same name when the class loads. Because the names match,
 * findViewById(ViewIds.toolbar) finds the same view as R.id.toolbar. A layout id that is renamed
 * or removed stops this class from compiling.
 */
package com.ixdemex.mobiscore;

/** The view ids the screens look up, the same values as R.id. */
public final class ViewIds {
    /**
     * These are public static final fields. They count as compile-time constants, usable as switch
     * labels, only when the R.id field they copy is itself final.
     */
    public static final int ad_container = R.id.ad_container;
    public static final int ads = R.id.ads;
    public static final int back_iv = R.id.back_iv;
    public static final int back_iv_land = R.id.back_iv_land;
    public static final int calendar_iv = R.id.calendar_iv;
    public static final int closeAddBtn = R.id.closeAddBtn;
    public static final int confirm_password_et = R.id.confirm_password_et;
    public static final int confirm_password_et_container = R.id.confirm_password_et_container;
    public static final int connection_errors_tv = R.id.connection_errors_tv;
    public static final int container = R.id.container;
    public static final int create_account_btn = R.id.create_account_btn;
    public static final int date_tv = R.id.date_tv;
    public static final int email_et = R.id.email_et;
    public static final int email_et_container = R.id.email_et_container;
    public static final int fav_league_iv = R.id.fav_league_iv;
    public static final int favs_toggle = R.id.favs_toggle;
    public static final int forget_password_fragment_container = R.id.forget_password_fragment_container;
    public static final int forget_password_tv = R.id.forget_password_tv;
    public static final int game_name_tv = R.id.game_name_tv;
    public static final int game_swipe = R.id.game_swipe;
    public static final int game_web_v = R.id.game_web_v;
    public static final int gamesRV = R.id.gamesRV;
    public static final int googleAdView = R.id.googleAdView;
    public static final int language_spinner = R.id.language_spinner;
    public static final int league_back_iv = R.id.league_back_iv;
    public static final int league_background = R.id.league_background;
    public static final int league_collapsing_iv = R.id.league_collapsing_iv;
    public static final int league_coordinator = R.id.league_coordinator;
    public static final int league_name_tv = R.id.league_name_tv;
    public static final int league_pager = R.id.league_pager;
    public static final int league_swipe = R.id.league_swipe;
    public static final int league_tabs = R.id.league_tabs;
    public static final int live_toggle = R.id.live_toggle;
    public static final int login_btn = R.id.login_btn;
    public static final int login_facebook_iv = R.id.login_facebook_iv;
    public static final int login_google_iv = R.id.login_google_iv;
    public static final int login_label = R.id.login_label;
    public static final int login_twitter_iv = R.id.login_twitter_iv;
    public static final int logo_iv = R.id.logo_iv;
    public static final int news_readmore_container = R.id.news_readmore_container;
    public static final int news_wv = R.id.news_wv;
    public static final int password_et = R.id.password_et;
    public static final int password_et_container = R.id.password_et_container;
    public static final int share_iv = R.id.share_iv;
    public static final int share_league_iv = R.id.share_league_iv;
    public static final int shimmer_videos = R.id.shimmer_videos;
    public static final int sign_in_container = R.id.sign_in_container;
    public static final int signup_btn = R.id.signup_btn;
    public static final int signup_tv = R.id.signup_tv;
    public static final int start_now_btn = R.id.start_now_btn;
    public static final int table_back_iv = R.id.table_back_iv;
    public static final int table_container = R.id.table_container;
    public static final int title_tv = R.id.title_tv;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbar_view = R.id.toolbar_view;
    public static final int tv_privacy = R.id.tv_privacy;
    public static final int tv_terms = R.id.tv_terms;

    /**
     * The private constructor keeps the class a holder of constants that is never instantiated.
     */
    private ViewIds() {
    }
}
