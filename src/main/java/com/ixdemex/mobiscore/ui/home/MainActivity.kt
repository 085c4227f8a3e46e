/*
 * The companion members are process-wide: every caller shares one NotificationData and one
 * tableStateChanged flag.
 */
package com.ixdemex.mobiscore.ui.home

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ixdemex.mobiscore.data.models.FCM.NotificationData

/** The home screen; here only a screen that opens, with what its callers use. */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Created once with the companion and never replaced, so callers always get this same
         * object.
         */
        private val notificationData = NotificationData()

        /** Whether the table's filters were changed on another screen since the home table was drawn. */
        var tableStateChanged = false
            private set

        fun createIntent(context: Context): Intent = Intent(context, MainActivity::class.java)

        /** The push payload the home screen is to show. */
        fun getNotificationData(): NotificationData = notificationData

        /**
         * The only way to set tableStateChanged from outside, since its setter is private.
         */
        fun updateTableState(changed: Boolean) {
            tableStateChanged = changed
        }
    }
}
