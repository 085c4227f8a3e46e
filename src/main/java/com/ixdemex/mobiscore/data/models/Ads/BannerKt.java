package com.ixdemex.mobiscore.data.models.Ads;

import kotlin.Metadata;

@Metadata(d1 = {"\0\n\n\0\n\u0002\u0010\u000e\n\u0002\b-\"\u000e\u0010\0\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0002\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0003\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0004\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0005\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0006\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0007\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\b\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\t\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\n\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u000b\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\f\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\r\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u0014\u0010\u000e\u001a\u00020\u0001X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u000f\u0010\u0010\"\u0014\u0010\u0011\u001a\u00020\u0001X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0012\u0010\u0010\"\u000e\u0010\u0013\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0014\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0015\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0016\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0017\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0018\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0019\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u001a\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u001b\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u001c\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u001d\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u001e\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u001f\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010 \u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010!\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010\"\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010#\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010$\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010%\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010&\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010'\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010(\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010)\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010*\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010+\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010,\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\"\u000e\u0010-\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006."}, d2 = {"AD_KEY_HOME_BOTTOM", "", "AD_KEY_HOME_TOP", "AD_KEY_INTERESTITIAL_FIRST", "AD_KEY_INTERSTITIAL_GO_VIDEO", "AD_KEY_INTERSTITIAL_HOME", "AD_KEY_INTERSTITIAL_MATCH", "AD_KEY_LEAGUE_BOTTOM", "AD_KEY_LEAGUE_FIXTURE", "AD_KEY_MATCH_BOTTOM", "AD_KEY_MATCH_INFO", "AD_KEY_MATCH_INFO2", "AD_KEY_NATIVE_TRENDING", "AD_KEY_TEAM_FIXTURE", "AD_SIZE_BANNER", "getAD_SIZE_BANNER", "()Ljava/lang/String;", "AD_SIZE_SMART_BANNER", "getAD_SIZE_SMART_BANNER", "BANNER_First_Open", "BANNER_PLAYER_BOTTOM", "BANNER_TEAM_BOTTOM", "FALLBACK", "FALLBACK_INTERESTITIAL", "FALLBACK_NATIVE", "INTERESTITIAL_FIRST_OPEN", "NATIVE_EVENTS", "NATIVE_LEAGUE_VIDEOS", "NATIVE_LINEUP", "NATIVE_PLAYER_VIDEOS", "NATIVE_STANDINGS", "NATIVE_TABLE", "NATIVE_TEAM_VIDEOS", "NATIVE_TOP_SCORERES", "NATIVE_VIDEOS", "NEWS_BANNERS", "NEWS_BANNERS_MIDDLE", "NEWS_BOTTOM_REC", "NEWS_NATIVE_HOME", "NEWS_NATIVE_LEAGUE", "NEWS_NATIVE_MATCH", "NEWS_NATIVE_PLAYER", "NEWS_NATIVE_Team", "Open_App", "RECTANGLE_First_Open", "TABLE_BANNERS", "app_release"}, mv = {1, 1, 15})
public final class BannerKt {
   public static final String AD_KEY_HOME_BOTTOM = "home_bottom";
   public static final String AD_KEY_HOME_TOP = "table_top";
   public static final String AD_KEY_INTERESTITIAL_FIRST = "interstitial_first_open";
   public static final String AD_KEY_INTERSTITIAL_GO_VIDEO = "interstitial_go_video_btn";
   public static final String AD_KEY_INTERSTITIAL_HOME = "interstitial_home";
   public static final String AD_KEY_INTERSTITIAL_MATCH = "interstitial_match";
   public static final String AD_KEY_LEAGUE_BOTTOM = "league_bottom";
   public static final String AD_KEY_LEAGUE_FIXTURE = "league_fixture";
   public static final String AD_KEY_MATCH_BOTTOM = "match_bottom";
   public static final String AD_KEY_MATCH_INFO = "info1";
   public static final String AD_KEY_MATCH_INFO2 = "info2";
   public static final String AD_KEY_NATIVE_TRENDING = "native_trends";
   public static final String AD_KEY_TEAM_FIXTURE = "team_fixture";
   private static final String AD_SIZE_BANNER = "BANNER";
   private static final String AD_SIZE_SMART_BANNER = "SMART_BANNER";
   public static final String BANNER_First_Open = "first_time_bottom";
   public static final String BANNER_PLAYER_BOTTOM = "player_bottom";
   public static final String BANNER_TEAM_BOTTOM = "team_bottom";
   public static final String FALLBACK = "fallback";
   public static final String FALLBACK_INTERESTITIAL = "fallback_interstitial";
   public static final String FALLBACK_NATIVE = "fallback_native";
   public static final String INTERESTITIAL_FIRST_OPEN = "interstitial_first_open";
   public static final String NATIVE_EVENTS = "native_match_events";
   public static final String NATIVE_LEAGUE_VIDEOS = "native_league_videos";
   public static final String NATIVE_LINEUP = "native_match_formation";
   public static final String NATIVE_PLAYER_VIDEOS = "native_player_videos";
   public static final String NATIVE_STANDINGS = "native_league_standing";
   public static final String NATIVE_TABLE = "native_table";
   public static final String NATIVE_TEAM_VIDEOS = "native_team_videos";
   public static final String NATIVE_TOP_SCORERES = "native_league_topscore";
   public static final String NATIVE_VIDEOS = "native_match_video";
   public static final String NEWS_BANNERS = "single_news_bottom";
   public static final String NEWS_BANNERS_MIDDLE = "single_news_middle";
   public static final String NEWS_BOTTOM_REC = "single_news_end";
   public static final String NEWS_NATIVE_HOME = "native_home_news";
   public static final String NEWS_NATIVE_LEAGUE = "native_league_news";
   public static final String NEWS_NATIVE_MATCH = "native_match_news";
   public static final String NEWS_NATIVE_PLAYER = "native_player_news";
   public static final String NEWS_NATIVE_Team = "native_team_news";
   public static final String Open_App = "open_app";
   public static final String RECTANGLE_First_Open = "first_time_middle_square";
   public static final String TABLE_BANNERS = "banner_table";

   public static final String getAD_SIZE_BANNER() {
      return AD_SIZE_BANNER;
   }

   public static final String getAD_SIZE_SMART_BANNER() {
      return AD_SIZE_SMART_BANNER;
   }
}
