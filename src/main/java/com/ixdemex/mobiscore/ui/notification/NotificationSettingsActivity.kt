package com.ixdemex.mobiscore.ui.notification

import androidx.appcompat.app.AppCompatActivity

/** The notification settings screen; the settings screen only opens it. */
class NotificationSettingsActivity : AppCompatActivity()
