/*
 * Reads and writes settings and the session in one private SharedPreferences file. Gson turns the
 * user and the favourites list into JSON strings. Every setter writes with apply, so the in-memory
 * value changes at once, a get straight after a set sees it, and the disk write happens in the
 * background. Koin keeps a single instance, which ApiClient, FavouritesRepository and every screen
 * share.
 */
package com.ixdemex.mobiscore.data.local

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.data.models.User

/** The app's stored settings and session, kept in SharedPreferences. */
class LocalDataManager(private val context: Context) {

    private val prefs = context.getSharedPreferences("mobiscore_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * A missing key reads back as ""; the elvis only covers getString's nullable return type.
     */
    private fun string(key: String) = prefs.getString(key, "") ?: ""
    private fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()
    /**
     * Missing flags read as true, so every notification option is on until the user turns it off.
     */
    private fun flag(key: String) = prefs.getBoolean(key, true)
    private fun setFlag(key: String, enabled: Boolean) = prefs.edit().putBoolean(key, enabled).apply()

    /** The backend's address; a setting, so that runs and tests can point it at the stub server. */
    fun getBaseUrl(): String = prefs.getString("base_url", null) ?: context.getString(R.string.base_url)

    /**
     * Once a value is stored, getBaseUrl stops falling back to the R.string.base_url resource.
     * ApiClient reads the address only when it builds its single Retrofit instance, so a later
     * change does not move that instance.
     */
    fun setBaseUrl(url: String) = put("base_url", url)

    fun getLanguage(): String = string("language")
    fun setLanguage(language: String) = put("language", language)

    fun getDefaultLanguage(): String = string("default_language")
    fun setDefaultLanguage(language: String) = put("default_language", language)

    fun getContentLanguage(): String = string("content_language")
    fun setContentLanguage(language: String) = put("content_language", language)

    fun getTimeZone(): String = string("time_zone")
    fun setTimeZone(zone: String) = put("time_zone", zone)

    /**
     * Reads AppCompatDelegate.MODE_NIGHT_UNSPECIFIED when no mode was ever stored.
     */
    fun getNightMode(): Int = prefs.getInt("night_mode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    fun setNightMode(mode: Int) = prefs.edit().putInt("night_mode", mode).apply()

    fun getAuthToken(): String = string("auth_token")
    fun setAuthToken(token: String) = put("auth_token", token)

    fun getUser(): User? = prefs.getString("user", null)?.let { gson.fromJson(it, User::class.java) }
    /**
     * A null user stores null, which SharedPreferences treats as removing the key, so getUser
     * returns null again.
     */
    fun setUser(user: User?) = prefs.edit().putString("user", user?.let { gson.toJson(it) }).apply()

    /**
     * Signed in means only that a non-empty token is stored; the saved User plays no part.
     */
    fun isLoggedIn(): Boolean = getAuthToken().isNotEmpty()

    /** The leagues, teams and players the user follows on this device. */
    fun getFavourites(): MutableList<Favourite> =
            prefs.getString("favourites", null)?.let { gson.fromJson(it, Array<Favourite>::class.java).toMutableList() } ?: mutableListOf()

    /**
     * Stores the whole list as one JSON array as given; duplicates are not removed here.
     */
    fun setFavourites(favourites: List<Favourite>) = put("favourites", gson.toJson(favourites))

    /**
     * Parses the whole stored JSON on every call.
     */
    fun hasFavourites(): Boolean = getFavourites().isNotEmpty()

    /** The ids of one FavouriteType value opened from search, the latest first. */
    fun getRecentIds(type: String): List<Long> = string("recent_$type").split(",").mapNotNull { it.toLongOrNull() }

    /**
     * For example, ids [7, 3] store "7,3" and getRecentIds reads back [7, 3]. An empty list stores
     * "", which splits into one blank part that toLongOrNull drops, so the result is empty.
     */
    fun setRecentIds(type: String, ids: List<Long>) = put("recent_$type", ids.joinToString(","))

    fun isNotificationSoundEnabled() = flag("notification_sound")
    fun setNotificationSoundEnabled(enabled: Boolean) = setFlag("notification_sound", enabled)
    fun isVibrationEnabled() = flag("notification_vibration")
    fun setVibrationEnabled(enabled: Boolean) = setFlag("notification_vibration", enabled)
    fun isMatchInfoNotificationEnabled() = flag("notify_match_info")
    fun setMatchInfoNotificationEnabled(enabled: Boolean) = setFlag("notify_match_info", enabled)
    fun isMatchLineupNotificationEnabled() = flag("notify_match_lineup")
    fun setMatchLineupNotificationEnabled(enabled: Boolean) = setFlag("notify_match_lineup", enabled)
    fun isMatchVideoNotificationEnabled() = flag("notify_match_video")
    fun setMatchVideoNotificationEnabled(enabled: Boolean) = setFlag("notify_match_video", enabled)
    fun isVideoNotificationEnabled() = flag("notify_videos")
    fun setVideoNotificationEnabled(enabled: Boolean) = setFlag("notify_videos", enabled)
    fun isNewsNotificationEnabled() = flag("notify_news")
    fun setNewsNotificationEnabled(enabled: Boolean) = setFlag("notify_news", enabled)
    fun isLeagueNotificationEnabled() = flag("notify_league")
    fun setLeagueNotificationEnabled(enabled: Boolean) = setFlag("notify_league", enabled)
    fun isTeamNotificationEnabled() = flag("notify_team")
    fun setTeamNotificationEnabled(enabled: Boolean) = setFlag("notify_team", enabled)
    fun isPlayerNotificationEnabled() = flag("notify_player")
    fun setPlayerNotificationEnabled(enabled: Boolean) = setFlag("notify_player", enabled)
}
