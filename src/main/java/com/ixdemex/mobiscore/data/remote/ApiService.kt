/*
 * Declares the backend endpoints as Retrofit methods that each return an RxJava Single, and
 * ApiClient builds them with Gson conversion. Paths are relative, so they resolve against the
 * stored base URL. The auth calls send plain string maps as JSON bodies. A Single makes its
 * request only when subscribed, and the caller chooses the scheduler it runs on.
 */
package com.ixdemex.mobiscore.data.remote

import com.ixdemex.mobiscore.data.models.Favourites.UserFavourites
import com.ixdemex.mobiscore.data.models.User
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's calls, one per thing the screens load or send. */
interface ApiService {
    // Sign-in and the user's favourites (stub server: AuthRoutes)
    @POST("auth/login")
    fun login(@Body body: Map<String, String>): Single<User>

    /**
     * Answers with a User, like login; the keys the body map must hold are decided by the server,
     * not by this interface.
     */
    @POST("auth/register")
    fun register(@Body body: Map<String, String>): Single<User>

    /**
     * Also answers with a User; the body keys are again left to the server.
     */
    @POST("auth/social")
    fun socialLogin(@Body body: Map<String, String>): Single<User>

    /**
     * Replies with a plain string map rather than a model, holding whatever keys the server
     * returns.
     */
    @POST("auth/forgot-password")
    fun forgotPassword(@Body body: Map<String, String>): Single<Map<String, String>>

    /** Sets a new password with the code sent by forgotPassword: email, code and password. */
    @POST("auth/reset-password")
    fun resetPassword(@Body body: Map<String, String>): Single<Map<String, String>>

    /**
     * Relies on the interceptor's Authorization header; with no stored token the request goes out
     * without one.
     */
    @GET("user/favourites")
    fun getUserFavourites(): Single<UserFavourites>

    /** Replaces the user's favourites with these ids, keyed by FavouriteType value. */
    @POST("user/favourites")
    fun saveUserFavourites(@Body favTypeWithIds: @JvmSuppressWildcards Map<String, List<Long>>): Single<UserFavourites>

    // Leagues, teams and players (stub server: SearchRoutes)
    /** The leagues, teams and players whose name matches; type (a FavouriteType value) keeps one kind, "" all. */
    @GET("search")
    fun search(@Query("query") query: String, @Query("type") type: String): Single<UserFavourites>

    /** The leagues, teams and players of these ids (comma-separated). */
    @GET("lists")
    fun getLists(@Query("leagues") leagueIds: String, @Query("teams") teamIds: String, @Query("players") playerIds: String): Single<UserFavourites>

    /** The player with his team, news, videos and profile. */
    @GET("players/{id}")
    fun getPlayer(@retrofit2.http.Path("id") id: Long): Single<com.ixdemex.mobiscore.data.models.player.Player>

    /**
     * The games and their display options arrive in one reply.
     */
    @GET("games")
    fun getGames(): Single<com.ixdemex.mobiscore.data.models.Games.Games>

    /**
     * Gson parses the reply as a plain JSON array of AbTests.
     */
    @GET("abtests")
    fun getAbTests(): Single<List<com.ixdemex.mobiscore.data.models.AbTests>>

    /** The app's social pages by network, keyed as SocialLinks names them. */
    @GET("social-links")
    fun getSocialLinks(): Single<Map<String, String>>

    // Team and the matches of a day (stub server: TeamRoutes)
    @GET("team/{id}")
    fun getTeam(@retrofit2.http.Path("id") id: String): Single<com.ixdemex.mobiscore.data.models.Team.TeamDetails>

    /** The matches of a day, yyyy-MM-dd. */
    @GET("matches")
    fun getMatches(@Query("date") date: String): Single<List<com.ixdemex.mobiscore.data.models.Match.Match>>

    // Ads (stub server: AdsRoutes)
    @GET("ads/settings")
    fun getAdsSettings(): Single<com.ixdemex.mobiscore.data.models.Ads.AdsSettings>

}
