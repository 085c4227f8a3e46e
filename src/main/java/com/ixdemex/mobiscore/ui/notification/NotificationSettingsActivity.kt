/*
 * Pairs each switch in the layout with a getter and setter of the stored preferences, shows the
 * stored value and writes every change back at once. There is no save step: leaving the screen
 * keeps whatever was toggled.
 */
package com.ixdemex.mobiscore.ui.notification

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.local.LocalDataManager
import org.koin.android.ext.android.inject

/** The notification settings screen: a switch for each kind of push the push service posts. */
class NotificationSettingsActivity : AppCompatActivity() {
    private val prefs: LocalDataManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        // Each entry is the view id, the preference getter and its setter as bound references; a
        // new switch needs one entry here and a view with that id in the layout.
        val switches = listOf(
                Triple(R.id.notification_sound_switch, prefs::isNotificationSoundEnabled, prefs::setNotificationSoundEnabled),
                Triple(R.id.notification_vibration_switch, prefs::isVibrationEnabled, prefs::setVibrationEnabled),
                Triple(R.id.notify_match_info_switch, prefs::isMatchInfoNotificationEnabled, prefs::setMatchInfoNotificationEnabled),
                Triple(R.id.notify_match_lineup_switch, prefs::isMatchLineupNotificationEnabled, prefs::setMatchLineupNotificationEnabled),
                Triple(R.id.notify_match_video_switch, prefs::isMatchVideoNotificationEnabled, prefs::setMatchVideoNotificationEnabled),
                Triple(R.id.notify_videos_switch, prefs::isVideoNotificationEnabled, prefs::setVideoNotificationEnabled),
                Triple(R.id.notify_news_switch, prefs::isNewsNotificationEnabled, prefs::setNewsNotificationEnabled),
                Triple(R.id.notify_league_switch, prefs::isLeagueNotificationEnabled, prefs::setLeagueNotificationEnabled),
                Triple(R.id.notify_team_switch, prefs::isTeamNotificationEnabled, prefs::setTeamNotificationEnabled),
                Triple(R.id.notify_player_switch, prefs::isPlayerNotificationEnabled, prefs::setPlayerNotificationEnabled))
        for ((id, isEnabled, setEnabled) in switches) {
            // The result is used as non-null, so an id missing from the layout makes this loop
            // throw.
            val switch = findViewById<SwitchCompat>(id)
            switch.isChecked = isEnabled()
            // The listener is added after the initial isChecked, so showing the stored value does
            // not write it back.
            switch.setOnCheckedChangeListener { _, checked -> setEnabled(checked) }
        }
    }
}
