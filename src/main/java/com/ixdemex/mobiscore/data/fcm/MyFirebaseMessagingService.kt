/*
 * Turns incoming Firebase data messages into system notifications that open a specific screen of
 * the app. onMessageReceived reads the numeric "type" and the "id" from the message data and
 * compares the type with the codes in the companion object. For many codes it also checks a
 * matching user preference in localDataManager, then builds a target Intent and a TaskStackBuilder
 * back stack. General messages while ads are enabled go to denNotificationCallback instead; every
 * other accepted message ends in setUpNotification, which creates the channel if needed, wraps the
 * stack in a PendingIntent and posts the notification, either at once or after downloading an
 * image on a network executor and returning to the main thread. Messages with an unknown type, or
 * whose preference is off, are dropped without any notification.
 */
package com.ixdemex.mobiscore.data.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.FCM.NotificationData
import com.ixdemex.mobiscore.data.models.FCM.NotificationDataKt
import com.ixdemex.mobiscore.ui.home.MainActivity
import com.ixdemex.mobiscore.ui.league.LeagueActivity
import com.ixdemex.mobiscore.ui.match.view.MatchActivity
import com.ixdemex.mobiscore.ui.news.NewsActivity
import com.ixdemex.mobiscore.ui.news.NewsReadMoreActivity
import com.ixdemex.mobiscore.ui.player.PlayerActivity
import com.ixdemex.mobiscore.ui.team.TeamActivity
import com.ixdemex.mobiscore.utils.AdUtils
import com.ixdemex.mobiscore.utils.BackgroundExecutor
import org.koin.android.ext.android.inject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The Firebase library calls this service for each incoming message and for token refreshes; the
 * class keeps no per-message state in fields, only channel names and the injected preference
 * store.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    val TAG: String = MyFirebaseMessagingService::class.java.simpleName
    /**
     * Each of these strings is passed to createChannel as both the channel id and the name shown
     * in system settings. Editing a value therefore creates a separate channel on devices that
     * already have the old one, and this code never deletes the old channel.
     */
    var GENERAL_NOTIFICATION = "General Notification"
    var AB_TESTING_NOTIFICATION = "ab_testing Notification"
    var MATCH_INFO_NOTIFICATION = "Match info Notification"
    var MATCH_EVENT_NOTIFICATION = "Match Event Notification"
    var H2H_NOTIFICATION = "H2H Notification"
    val Match_Lineup = "Match Lineup"
    val MATCH_VIDEO_NOTIFICATION = "Match Videos Notification"
    val Match_Standing = "Match Standing"
    val MATCH_NEWS = "Match News Notification"
    var VIDEO_NOTIFICATION = "Video Notification"

    //League Channels
    var LEAGUE_FIXTURE = "League Fixtures Notification"
    var LEAGUE_NEWS = "League News Notification"
    var LEAGUE_STANDINGS = "League Standings Notification"
    var LEAGUE_STATISTICS = "League Statistics Notification"
    var LEAGUE_VIDEOS = "League Videos Notification"

    //Team Channels
    var TEAM_FIXTURE = "Team Fixture Notification"
    var TEAM_NEWS = "Team News Notification"
    var TEAM_STANDINGS = "Team Standings Notification"


    //News Channels
    var NEWS = "News Notification"

    //Player Channels
    var PLAYER_NEWS = "Player News Notification"
    var PLAYER_PROFILE = "Player Profile Notification"
    /**
     * Resolved lazily from Koin on first access. It supplies the per-category enable flags checked
     * while routing, plus the sound and vibration switches read while posting.
     */
    val localDataManager: LocalDataManager by inject()

    /**
     * Runs only on Android 8.0 and later, where channels exist. It looks the id up first and
     * creates the channel only when it is missing, so a channel the user has already adjusted in
     * settings is reused as it is. Because importance is fixed when a channel is created, changing
     * IMPORTANCE_DEFAULT here does not affect channels that already exist.
     */
    fun createChannel(channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = manager.getNotificationChannel(channelId)
            if (notificationChannel == null) {
                manager.createNotificationChannel(
                    NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
        }
    }

    /**
     * intent, channel and stackBuilder are vals without initializers, so Kotlin requires every
     * path that reaches the shared setUpNotification call at the end to assign all three. Branches
     * that cannot assign them return early, and branches that post their own notification also
     * return, so that the shared call is not reached a second time.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Rebuilds a key-to-value map from message.data by pairing keys with values in iteration
        // order; routing lookups use this map, while NotificationDataKt still reads message.data
        // directly.
        val messageMap = message.data.keys.zip(message.data.values).toMap()
        // type stays a String and each test calls toInt() on it. A missing type gives null, which
        // equals no code and ends at the final return. A non-numeric type throws
        // NumberFormatException out of this method at the first comparison.
        val type = messageMap["type"]
        val intent: Intent
        val channel: String
        val stackBuilder: TaskStackBuilder
        if(type?.toInt() == TYPE_GENERAL_NOTIFICATION)
        {
            // With ads enabled the notification is handed to the registered callback instead
            if (AdUtils.isAdEnabled()){
                // The callback runs on the main thread. If denNotificationCallback is null, the
                // lambda does nothing, so the message produces neither a callback nor a
                // notification.
                val mainExecutor = BackgroundExecutor()
                mainExecutor.mainThread().execute {

                    denNotificationCallback?.let {
                        it(NotificationDataKt.toGeneralNotification(message.data))
                    }
                }
                // Returning here means that, while ads are enabled, no system notification is
                // posted and App.setNotificationData is not called for this message.
                return
            }else{
                // Without ads, a general message opens MainActivity, and the parsed data is also
                // handed to App.setNotificationData before the notification is built.
                intent = Intent(App.getAppContext(), MainActivity::class.java)
                App.setNotificationData(NotificationDataKt.toGeneralNotification(message.data))
                stackBuilder = TaskStackBuilder.create(this)
                // addNextIntentWithParentStack adds the parent chain declared for the intent's
                // activity and then the intent itself in one call; other branches do the same in
                // two steps with addParentStack and addNextIntent.
                stackBuilder.addNextIntentWithParentStack(intent)
                channel = GENERAL_NOTIFICATION
            }

        }
        else if(messageMap["type"]?.toInt() == TYPE_AB_TESTING){
            // Type 28 opens NewsReadMoreActivity for the "id" value. A missing id becomes the
            // string "null", because toString on a null value returns that text.
            intent = Intent(App.getAppContext(), NewsReadMoreActivity::class.java)
            intent.putExtra("id",messageMap["id"].toString())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            App.setNotificationData(NotificationDataKt.toGeneralNotification(message.data))

            stackBuilder = TaskStackBuilder.create(this)
            // Adds the parent chain the manifest declares for MainActivity, then the article
            // intent on top of it.
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(intent)
            channel = AB_TESTING_NOTIFICATION
        } else {
            // Each match branch opens MatchActivity with the id under "notification_match_id" and
            // a tab index under "tab": 0 info, 1 news, 2 event, 3 lineup, 4 videos, 5 H2H, 6
            // standing. Only info, lineup and videos check a preference. When a gated type's
            // preference is off, its if fails and control runs through every later check to the
            // final else. For example, type "10" with match info turned off reaches the return at
            // the end and shows nothing.
            if (type?.toInt() == TYPE_MATCH_INFO_NOTIFICATION && localDataManager.isMatchInfoNotificationEnabled()) {
                val matchID = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), MatchActivity::class.java)
                intent.putExtra("notification_match_id", matchID)
                // action is assigned twice in each branch; the second assignment replaces the
                // first, so the intent carries the action "currenTab".
                intent.action = "matchId"
                intent.putExtra("tab", "0")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MatchActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                // match = true makes setUpNotification use an empty BigTextStyle instead of a big
                // picture. The branch returns because it never assigns channel, so it cannot fall
                // through to the shared call.
                setUpNotification(MATCH_INFO_NOTIFICATION, notificationData, intent, stackBuilder, match = true)
                return
            }

            // H2H, type 11, has no preference check and always notifies, opening tab "5".
            if (messageMap["type"]?.toInt() == TYPE_H2H_NOTIFICATION) {
                val matchID = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), MatchActivity::class.java)
                intent.putExtra("notification_match_id", matchID)
                intent.action = "matchId"
                intent.putExtra("tab", "5")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MatchActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(H2H_NOTIFICATION, notificationData, intent, stackBuilder, match = true)
                return
            }

            // Lineup, type 12, opens tab "3" only when isMatchLineupNotificationEnabled returns
            // true.
            if (messageMap["type"]?.toInt() == TYPE_Match_Lineup && localDataManager.isMatchLineupNotificationEnabled()) {
                val matchID = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), MatchActivity::class.java)
                intent.putExtra("notification_match_id", matchID)
                intent.action = "matchId"
                intent.putExtra("tab", "3")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MatchActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(Match_Lineup, notificationData, intent, stackBuilder, match = true)
                return
            }


            // Match videos, type 9, open tab "4" and are gated by isMatchVideoNotificationEnabled.
            if (messageMap["type"]?.toInt() == TYPE_MATCH_VIDEO_NOTIFICATION && localDataManager.isMatchVideoNotificationEnabled()) {
                val matchID = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), MatchActivity::class.java)
                intent.putExtra("notification_match_id", matchID)
                intent.action = "matchId"
                intent.putExtra("tab", "4")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MatchActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(MATCH_VIDEO_NOTIFICATION, notificationData, intent, stackBuilder, match = true)
                return
            }

            // Standing, type 13, opens tab "6" with no preference check.
            if (messageMap["type"]?.toInt() == TYPE_Match_Standing) {
                val matchID = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), MatchActivity::class.java)
                intent.putExtra("notification_match_id", matchID)
                intent.action = "matchId"
                intent.putExtra("tab", "6")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MatchActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(Match_Standing, notificationData, intent, stackBuilder, match = true)
                return
            }

            // Match news, type 8, opens tab "1" with no preference check.
            if (messageMap["type"]?.toInt() == TYPE_MATCH_NEWS) {
                val matchID = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), MatchActivity::class.java)
                intent.putExtra("notification_match_id", matchID)
                intent.action = "matchId"
                intent.putExtra("tab", "1")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MatchActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(MATCH_NEWS, notificationData, intent, stackBuilder, match = true)
                return
            }

            // Match events, type 6, open tab "2" with no preference check.
            if (messageMap["type"]?.toInt() == TYPE_MATCH_EVENT) {
                val matchID = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), MatchActivity::class.java)
                intent.putExtra("notification_match_id", matchID)
                intent.action = "matchId"
                intent.putExtra("tab", "2")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MatchActivity::class.java)
                stackBuilder.addNextIntent(intent)
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(MATCH_EVENT_NOTIFICATION, notificationData, intent, stackBuilder, match = true)
                return
            }

            // From here the remaining types form one else-if chain. Branches that assign channel
            // without returning fall out to the shared setUpNotification call at the end of the
            // method, with match left false. Type 5 opens MainActivity and puts its tab under
            // "current_tab", not "tab".
            if (messageMap["type"]?.toInt() == TYPE_VIDEOS && localDataManager.isVideoNotificationEnabled()) {
                val videoId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), MainActivity::class.java)
                intent.putExtra("notification_video_id", videoId)
                intent.action = "videoId"
                intent.putExtra("current_tab", "3")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MainActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = VIDEO_NOTIFICATION
            } else if (messageMap["type"]?.toInt() == TYPE_NEWS && localDataManager.isNewsNotificationEnabled()) {
                val newsID = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), NewsActivity::class.java)
                intent.putExtra("notification_news_id", newsID)
                intent.action = "newsId"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(NewsActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = NEWS
            } else if (messageMap["type"]?.toInt() == TYPE_league_fixtures && localDataManager.isLeagueNotificationEnabled()) {
                val leagueId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), LeagueActivity::class.java)
                intent.putExtra("notification_league_id", leagueId)
                intent.action = "leagueId"
                intent.putExtra("tab", "0")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(LeagueActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = LEAGUE_FIXTURE
            } else if (messageMap["type"]?.toInt() == TYPE_league_NEWS && localDataManager.isLeagueNotificationEnabled()) {
                val leagueId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), LeagueActivity::class.java)
                intent.putExtra("notification_league_id", leagueId)
                intent.action = "leagueId"
                intent.putExtra("tab", "1")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(LeagueActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = LEAGUE_NEWS
            } else if (messageMap["type"]?.toInt() == TYPE_league_STANDINGS && localDataManager.isLeagueNotificationEnabled()) {
                val leagueId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), LeagueActivity::class.java)
                intent.putExtra("notification_league_id", leagueId)
                intent.action = "leagueId"
                intent.putExtra("tab", "2")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(LeagueActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = LEAGUE_STANDINGS
                // Posts directly and returns. The arguments are the same as in the shared call at
                // the end, with match left at its default of false.
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(channel, notificationData, intent, stackBuilder)
                return
            } else if (messageMap["type"]?.toInt() == TYPE_LEAGUE_STATISTICS && localDataManager.isLeagueNotificationEnabled()) {
                val leagueId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), LeagueActivity::class.java)
                intent.putExtra("notification_league_id", leagueId)
                intent.action = "leagueId"
                intent.putExtra("tab", "3")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(LeagueActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = LEAGUE_STATISTICS
            } else if (messageMap["type"]?.toInt() == TYPE_LEAGUE_VIDEOS && localDataManager.isLeagueNotificationEnabled()) {
                val leagueId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), LeagueActivity::class.java)
                intent.putExtra("notification_league_id", leagueId)
                intent.action = "leagueId"
                intent.putExtra("tab", "4")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(LeagueActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = LEAGUE_VIDEOS
            } else if (messageMap["type"]?.toInt() == TYPE_TEAM_FIXTURE && localDataManager.isTeamNotificationEnabled()) {
                val teamId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), TeamActivity::class.java)
                intent.putExtra("notification_team_id", teamId)
                intent.action = "teamId"
                intent.putExtra("tab", "0")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(TeamActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = TEAM_FIXTURE
            } else if (messageMap["type"]?.toInt() == TYPE_TEAM_NEWS && localDataManager.isTeamNotificationEnabled()) {
                val teamId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), TeamActivity::class.java)
                intent.putExtra("notification_team_id", teamId)
                intent.action = "teamId"
                intent.putExtra("tab", "1")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(TeamActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = TEAM_NEWS
            } else if (messageMap["type"]?.toInt() == TYPE_TEAM_STANDINGS && localDataManager.isTeamNotificationEnabled()) {
                val teamId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), TeamActivity::class.java)
                intent.putExtra("notification_team_id", teamId)
                intent.action = "teamId"
                intent.putExtra("tab", "2")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(TeamActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = TEAM_STANDINGS
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(channel, notificationData, intent, stackBuilder)
                return
            } else if (messageMap["type"]?.toInt() == TYPE_NEWS && localDataManager.isNewsNotificationEnabled()) {
                intent = Intent(App.getAppContext(), MainActivity::class.java)
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(MainActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = NEWS
            } else if (messageMap["type"]?.toInt() == TYPE_PLAYER_NEWS && localDataManager.isPlayerNotificationEnabled()) {
                val playerId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), PlayerActivity::class.java)
                intent.putExtra("notification_player_id", playerId)
                intent.action = "playerId"
                intent.putExtra("tab", "0")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(PlayerActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = PLAYER_NEWS
            } else if (messageMap["type"]?.toInt() == TYPE_PLAYER_PROFILE && localDataManager.isPlayerNotificationEnabled()) {
                val playerId = messageMap["id"].toString()
                intent = Intent(App.getAppContext(), PlayerActivity::class.java)
                intent.putExtra("notification_player_id", playerId)
                intent.action = "playerId"
                intent.putExtra("tab", "2")
                intent.action = "currenTab"
                stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addParentStack(PlayerActivity::class.java)
                stackBuilder.addNextIntent(intent)
                channel = PLAYER_PROFILE
                val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
                setUpNotification(channel, notificationData, intent, stackBuilder)
                return
            } else {
                // Reached by types matching no code, by a null type, and by any recognised type
                // whose preference is off. Nothing is shown.
                return
            }
        }
        // Shared tail for the general and A/B branches and for every chain branch that did not
        // return. The title, body and media come from message.data through toGeneralNotification.
        val notificationData: NotificationData = NotificationDataKt.toGeneralNotification(message.data)
        setUpNotification(channel, notificationData, intent, stackBuilder)
    }

    /**
     * Only forwards to the superclass. The new token is not stored or sent anywhere in this
     * method.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    /**
     * Builds and posts one notification on channelId. With no media it posts right away on the
     * calling thread. With a non-blank media URL it downloads the bitmap on the network executor
     * and posts from the main thread, so the method returns before that notification appears. Only
     * match == true is tested, so null and false behave the same.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun setUpNotification(
        channelId: String,
        notificationData: NotificationData,
        intent: Intent,
        stackBuilder: TaskStackBuilder,
        match: Boolean? = false
    ) {
        createChannel(channelId)
        // The request code is the current time in milliseconds cut to 32 bits by toInt, so it can
        // be negative. Distinct request codes keep each notification's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification. Two calls
        // in the same millisecond would share one PendingIntent. FLAG_IMMUTABLE is required from
        // Android 12 on.
        val pendingIntent: PendingIntent? = stackBuilder.getPendingIntent(
            System.currentTimeMillis().toInt(),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The empty channel id given to the builder is replaced by setChannelId below, before
        // build is called.
        val notificationBuilder = NotificationCompat.Builder(this, "")
        notificationBuilder.setContentTitle(notificationData.title)
        notificationBuilder.setContentText(notificationData.body)
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
        // When sound is turned off, this one notification is marked silent; otherwise the
        // channel's own sound settings apply.
        if (!localDataManager.isNotificationSoundEnabled()) {
            notificationBuilder.setNotificationSilent()
        }
        notificationBuilder.setChannelId(channelId)
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setAutoCancel(true)
        // On Android 8.0 and later, the importance of the channel made in createChannel decides
        // how the notification is shown, not this priority.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
        val media = notificationData.media
        // Null or blank media takes the else branch and posts a plain notification without any
        // download.
        if (media != null && !media.isBlank()) {
            // Written on the network thread and read in the main-thread task. That task is
            // submitted only after the write finishes, so it sees either the downloaded bitmap or
            // null.
            var mediaResource: Bitmap? = null
            // Download the image in the background, then post the notification on the main executor
            val executor = BackgroundExecutor()
            executor.networkIO().execute {
                try {
                    val url = URL(notificationData.media)
                    val connection =
                        url.openConnection() as HttpURLConnection
                    connection.doInput = true
                    connection.connect()
                    val input = connection.inputStream
                    // use closes the stream even if decoding throws. decodeStream returns null
                    // when the bytes are not a decodable image, and the notification is then
                    // posted without a large icon.
                    mediaResource = input.use { BitmapFactory.decodeStream(it) }
                    connection.disconnect()
                } catch (e: IOException) {
                    val bundle = Bundle()
                    bundle.putString(
                        "image_url",
                        notificationData.media.toString()
                    )
                    bundle.putString(
                        "notification_type",
                        notificationData.type.toString()
                    )
                    App.getAnalytics().logEvent("share_image", bundle)
                    mediaResource = null
                }

                val mainExecutor = BackgroundExecutor()
                // Builder changes and notify happen on the main thread, after the download task
                // has finished writing mediaResource.
                mainExecutor.mainThread().execute {
                    try {
                        // The large icon is set only when the download produced a bitmap.
                        mediaResource?.let {
                            notificationBuilder.setLargeIcon(it)
                        }

                        // Match notifications expand to an empty BigTextStyle, so no picture is
                        // shown. Others use BigPictureStyle with the bitmap, and
                        // bigLargeIcon(null) hides the thumbnail while expanded. With a null
                        // bitmap the picture area stays empty.
                        val bigPictureStyle =
                            if (match == true)
                                NotificationCompat.BigTextStyle()
                                    .bigText("")
                            else
                                NotificationCompat.BigPictureStyle()
                                    .bigPicture(mediaResource)
                                    .bigLargeIcon(null)
                        notificationBuilder.setStyle(
                            bigPictureStyle
                        )
                        // The vibration runs inside also, before notify is called, so the device
                        // vibrates just before the notification is posted. The notification id is
                        // the current time cut to 32 bits.
                        NotificationManagerCompat.from(applicationContext).also {
                            if (localDataManager.isVibrationEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val v =
                                    applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                val audioAttributes =
                                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .setUsage(AudioAttributes.USAGE_ALARM).build()
                                // A single 1000 ms vibration at the default amplitude (-1), tagged
                                // with alarm usage. It follows the app's vibration switch and runs
                                // in addition to anything the channel itself does.
                                v.vibrate(
                                    VibrationEffect.createOneShot(1000, -1),
                                    audioAttributes
                                )
                            }

                        }.notify(
                            System.currentTimeMillis().toInt(),
                            notificationBuilder.build()
                        )
                    } catch (e: Exception) {
                        // Any failure while building or posting is printed and swallowed, so the
                        // notification is not shown and the caller is not told.
                        e.printStackTrace()
                    }

                }

            }

        } else {
            // The no-media path does everything synchronously on the thread that called
            // setUpNotification.
            with(NotificationManagerCompat.from(this)) {
                if (localDataManager.isVibrationEnabled()) {
                    val v = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val audioAttributes =
                            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM).build()
                        v.vibrate(VibrationEffect.createOneShot(1000, -1), audioAttributes)
                    } else {
                        // Used below Android 8.0, where VibrationEffect is not available; only a
                        // duration is given.
                        v.vibrate(1000)
                    }
                }
                // The id is the current time cut to 32 bits, so it can be negative and differs
                // from one notification to the next, and a new notification does not replace an
                // earlier one. Two posts in the same millisecond share an id, and the later one
                // replaces the earlier.
                notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
            }
        }
    }

    /**
     * Codes compared against the message's "type" value in onMessageReceived. The codes from
     * TYPE_GENERAL_NOTIFICATION through TYPE_league_STANDINGS have private setters. The later ones
     * can be reassigned from outside, and any change alters which branch a message takes.
     */
    companion object {
        var TYPE_GENERAL_NOTIFICATION = 1
            private set
        /**
         * Set outside this class. onMessageReceived invokes it on the main thread with the parsed
         * data for general messages while ads are enabled. Because it lives in the companion
         * object, it stays set until it is cleared.
         */
        var denNotificationCallback : ((NotificationData) -> Unit)? = null
        var denNotificationABTestCallback : ((NotificationData) -> Unit)? = null
        var TYPE_AB_TESTING = 28
            private set



        var TYPE_VIDEOS = 5
            private set
        var TYPE_MATCH_NEWS = 8
            private set
        var TYPE_MATCH_EVENT = 6
            private set
        var TYPE_H2H_NOTIFICATION = 11
            private set
        var TYPE_MATCH_VIDEO_NOTIFICATION = 9
            private set
        var TYPE_MATCH_INFO_NOTIFICATION = 10
            private set
        var TYPE_Match_Lineup = 12
            private set
        var TYPE_Match_Standing = 13
            private set
        var TYPE_league_fixtures = 16
            private set
        var TYPE_league_NEWS = 15
            private set
        var TYPE_league_STANDINGS = 17
            private set
        var TYPE_LEAGUE_STATISTICS = 18
        var TYPE_LEAGUE_VIDEOS = 19
        var TYPE_TEAM_FIXTURE = 22
        var TYPE_TEAM_NEWS = 21
        var TYPE_TEAM_STANDINGS = 23
        var TYPE_NEWS = 27
        var TYPE_PLAYER_NEWS = 25
        var TYPE_PLAYER_PROFILE = 26
    }
}
