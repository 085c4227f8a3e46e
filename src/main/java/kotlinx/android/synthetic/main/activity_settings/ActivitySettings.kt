/*
 * Per-read lookups of the settings screen's views on any Activity; each call searches the view
 * tree again, so code that touches a view often can hold the result in a local.
 */
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ixdemex.mobiscore.R

// The views of activity_settings as the Kotlin Android Extensions plugin would give them.
val Activity.fb_iv: ImageView get() = findViewById(R.id.fb_iv)
val Activity.twitter_iv: ImageView get() = findViewById(R.id.twitter_iv)
val Activity.insta_iv: ImageView get() = findViewById(R.id.insta_iv)
val Activity.signIn_btn: Button get() = findViewById(R.id.signIn_btn)
val Activity.email_tv: TextView get() = findViewById(R.id.email_tv)
/**
 * Typed Spinner and SwitchCompat so callers use setSelection, adapters and isChecked without
 * casting.
 */
val Activity.content_language_spinner: Spinner get() = findViewById(R.id.content_language_spinner)
val Activity.language_spinner: Spinner get() = findViewById(R.id.language_spinner)
val Activity.timezone_spinner: Spinner get() = findViewById(R.id.timezone_spinner)
val Activity.dark_toggle: SwitchCompat get() = findViewById(R.id.dark_toggle)
