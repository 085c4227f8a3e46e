/*
 * Shows the settings screen: account state with sign-in, registration and logout, app and content
 * language pickers, a time zone picker, a dark mode toggle, two mail rows and social page icons.
 * onCreate inflates the layout, initializes the Twitter SDK and then calls setupViews, which wires
 * the views and reads and writes stored preferences through SplashViewModel. Social links come
 * from MainVM, whose LiveData values initVMObservers turns into visible icons with click handlers.
 * Both language spinners use positions 0, 1 and 2 for Arabic, English and French. Changing the app
 * language or the night mode ends by starting MainActivity.
 */
package com.ixdemex.mobiscore.ui.settings

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.facebook.login.LoginManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.ui.base.view.BaseActivity
import com.ixdemex.mobiscore.ui.home.MainActivity
import com.ixdemex.mobiscore.ui.home.MainVM
import com.ixdemex.mobiscore.ui.notification.NotificationSettingsActivity
import com.ixdemex.mobiscore.ui.register.view.RegistrationActivity
import com.ixdemex.mobiscore.ui.splash.SplashViewModel
import com.ixdemex.mobiscore.utils.AdUtils
import com.ixdemex.mobiscore.utils.KeyboardUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_settings.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

class SettingsActivity : BaseActivity() {
    /**
     * Reads and writes login state, user, languages, time zone and night mode through its
     * getAppPreferences and night mode accessors.
     */
    val viewModel: SplashViewModel by viewModel()
    /**
     * Supplies the social page links; setupViews calls fetchSocialLinks on it, and initVMObservers
     * observes the results.
     */
    val homeViewModel: MainVM by viewModel()
    /**
     * The three adapters are lateinit and are assigned in setupViews, so they must not be read
     * before onCreate has run it.
     */
    lateinit var languageArrayAdapter: ArrayAdapter<String?>
    lateinit var contentLanguageArrayAdapter: ArrayAdapter<String?>
    lateinit var timezoneArrayAdapter: ArrayAdapter<String?>
    /**
     * Assigned only in getDefaultContentLanguage when the location permission is granted, and read
     * later by the background lookup lambda.
     */
    lateinit var geocoder: Geocoder
    /**
     * The back button in the layout also routes here, so the keyboard is hidden on both paths
     * before the activity closes.
     */
    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }

    /**
     * Set to true by the app language listener once a different language is stored; while it is
     * true, that listener closes this screen and opens MainActivity.
     */
    var finish: Boolean = false
    /**
     * Each of the three links is handled the same way: when a value arrives, its icon and the
     * shared follow-us label become visible and the icon gets a click handler. The label therefore
     * shows as soon as any one link arrives.
     */
    override fun initVMObservers() {
        homeViewModel.getFacebookUrl().observe(this, { socialUrl ->
            findViewById<ImageView>(R.id.fb_iv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.follow_us_label).visibility = View.VISIBLE
            fb_iv.setOnClickListener {
                try {
                    val pm: PackageManager = this@SettingsActivity.packageManager
                    // Falls back to the web page when no app can open the link.
                    startActivity(AdUtils.getFacebookIntent(pm, socialUrl))
                } catch (e: ActivityNotFoundException) {
                    // The fallback appends socialUrl as a path to the site's web address, so the
                    // value is treated here as a page name rather than a full link.
                    val url = "https://www.facebook.com/${socialUrl}"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                }
            }
        })
        homeViewModel.getTwitterUrl().observe(this, { socialUrl ->
            findViewById<ImageView>(R.id.twitter_iv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.follow_us_label).visibility = View.VISIBLE
            twitter_iv.setOnClickListener {
                try {
                    // The link is first opened as given; only when no app handles it is it
                    // appended as a path to the web address.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(socialUrl)
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/${socialUrl}")
                        )
                    )
                }
            }
        })
        homeViewModel.getInstagramUrl().observe(this, { socialUrl ->
            findViewById<ImageView>(R.id.insta_iv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.follow_us_label).visibility = View.VISIBLE
            insta_iv.setOnClickListener {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(socialUrl))
                // Restricting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is missing.
                intent.setPackage("com.instagram.android")

                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Retries the same URI without the package restriction, so any app that can
                    // view it, such as a browser, may open it.
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(socialUrl))
                    )
                }
            }
        })
    }

    @RequiresApi(28)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The SDK is initialized before setupViews so that the logout handler's
        // TwitterCore.getInstance call finds it ready.
        val config =
            TwitterConfig.Builder(this).logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(getString(R.string.twitter_api_key), getString(R.string.twitter_api_secret)))
                .debug(true).build()
        Twitter.initialize(config)
        // setupViews must follow setContentView, because the synthetic view properties and
        // findViewById need the inflated layout.
        setupViews()
    }

    @RequiresApi(28)
    private fun setupViews() {
        homeViewModel.fetchSocialLinks()
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this,"Settings",
            SettingsActivity::class.simpleName)

        val versionTv: TextView = findViewById(R.id.version_name_tv)
        // The label is a fixed string and is not read from the installed package.
        versionTv.text = "V1.6.9 - 96"

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            this.onBackPressed()
        }
        // A logged-in user whose stored record is null gets a null email text.
        if (viewModel.isLoggedIn()) {
            signIn_btn.visibility = View.GONE
            email_tv.text = viewModel.getAppPreferences().getUser()?.email
        } else {
            signIn_btn.visibility = View.VISIBLE
        }
        // The change-password row and its separator are hidden in both states; only the account
        // prompts and logout differ.
        if (viewModel.isLoggedIn()) {
            findViewById<TextView>(R.id.create_account_label).visibility = View.GONE
            findViewById<LinearLayout>(R.id.dont_have_account_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.change_password_container).visibility =
                View.GONE
            findViewById<View>(R.id.separator_change).visibility = View.GONE
            findViewById<TextView>(R.id.logout_tv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.create_account_label).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dont_have_account_container).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.change_password_container).visibility = View.GONE
            findViewById<View>(R.id.separator_change).visibility = View.GONE
            findViewById<TextView>(R.id.logout_tv).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.Notification_settings_container).setOnClickListener {
            startActivity(Intent(this, NotificationSettingsActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.dont_have_account_container).setOnClickListener {
            val intent =
                RegistrationActivity.companion.newIntent(this@SettingsActivity ?: App.getAppContext())
            // The flags start registration in a task with activities above its existing instance
            // cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_contact_us).setOnClickListener {
            val intent =
                Intent(Intent.ACTION_VIEW)
            intent.type = "message/rfc822"
            intent.data = Uri.parse("mailto:contact@company.example")
            // The mail intent is restricted to Gmail. If Gmail cannot handle it, the user picks
            // another mail app.
            intent.setPackage("com.google.android.gm")
            try {
                startActivity(intent)
            } catch (e: Exception) {
                startActivity(Intent.createChooser(intent.setPackage(null), null))
            }
        }
        // Clears the stored user and token and signs out of both social SDKs. It then puts the
        // views into the same logged-out state setupViews uses, and additionally shows the sign-in
        // button and hides the email.
        findViewById<TextView>(R.id.logout_tv).setOnClickListener {
            viewModel.getAppPreferences().setUser(null)
            viewModel.getAppPreferences().setAuthToken("")
            LoginManager.getInstance().logOut()
            val twitterCore = TwitterCore.getInstance()
            twitterCore.sessionManager.clearActiveSession()
            findViewById<TextView>(R.id.create_account_label).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dont_have_account_container).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.change_password_container).visibility = View.GONE
            findViewById<View>(R.id.separator_change).visibility = View.GONE
            findViewById<TextView>(R.id.logout_tv).visibility = View.GONE
            findViewById<Button?>(R.id.signIn_btn)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.email_tv)?.visibility = View.GONE
        }
        findViewById<Button?>(R.id.signIn_btn)?.setOnClickListener {
            AdUtils.openLogin(this@SettingsActivity)
        }
        // Opens the same mail intent as the contact row, with the same chooser fallback.
        findViewById<TextView>(R.id.tv_advertise_with_us).setOnClickListener {
            val intent =
                Intent(Intent.ACTION_VIEW)
            intent.type = "message/rfc822"
            intent.data = Uri.parse("mailto:contact@company.example")
            intent.setPackage("com.google.android.gm")
            try {
                startActivity(intent)
            } catch (e: Exception) {
                startActivity(Intent.createChooser(intent.setPackage(null), null))
            }
        }

        // The list order must match the position mapping in the listener and in
        // getDefaultContentLanguage: Arabic at 0, English at 1 and French at 2.
        val list = mutableListOf(
            getString(R.string.language_arabic),
            getString(R.string.language_english),
            getString(R.string.language_french)
        )
        contentLanguageArrayAdapter = ArrayAdapter(
            this,
            R.layout.layout_spinner_text,
            list
        )
        contentLanguageArrayAdapter.setDropDownViewResource(R.layout.spinner_item)
        val contentLangSpinner = content_language_spinner
        contentLangSpinner.adapter = contentLanguageArrayAdapter
        // With no stored content language the choice is made from location. A stored code other
        // than ar, en or fr leaves the spinner at its first item.
        if(viewModel.getAppPreferences().getContentLanguage().isEmpty())
            getDefaultContentLanguage()
        else
        when (viewModel.getAppPreferences().getContentLanguage()) {
            "ar" -> contentLangSpinner.setSelection(0)
            "en" -> contentLangSpinner.setSelection(1)
            "fr" -> contentLangSpinner.setSelection(2)
        }
        // A Spinner reports its selection to this listener after layout, including the initial
        // one. A selection made above or later by getDefaultContentLanguage is therefore written
        // back to preferences.
        contentLangSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only positions 0 to 2 are stored; any other position returns before the keyboard
                // is hidden.
                when (position) {
                    0 -> {
                        viewModel.getAppPreferences().setContentLanguage("ar")
                    }
                    1 -> {
                        viewModel.getAppPreferences().setContentLanguage("en")
                    }
                    2 -> {
                        viewModel.getAppPreferences().setContentLanguage("fr")
                    }
                    else -> return
                }
                hideKeyboard()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        languageArrayAdapter = ArrayAdapter(
            this,
            R.layout.layout_spinner_text,
            mutableListOf(
                getString(R.string.language_arabic),
                getString(R.string.language_english),
                getString(R.string.language_french)
            )
        )
        languageArrayAdapter.setDropDownViewResource(R.layout.spinner_item)
        val spinner = language_spinner
        spinner.adapter = languageArrayAdapter
        // The selection follows viewModel.getLanguage(), while the listener compares against
        // getAppPreferences().getLanguage().
        when (viewModel.getLanguage()) {
            "ar" -> spinner.setSelection(0)
            "en" -> spinner.setSelection(1)
            "fr" -> spinner.setSelection(2)
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A position whose language already matches the stored one changes nothing. A new
                // one is stored, applied with KeyboardUtils.setLocale, and sets finish.
                when (position) {
                    0 -> {
                        if (viewModel.getAppPreferences().getLanguage() != "ar") {
                            viewModel.getAppPreferences().setLanguage("ar")
                            KeyboardUtils.setLocale(this@SettingsActivity ?: App.getAppContext(),"ar")
                            finish = true

                        }
                    }
                    1 -> {
                        if (viewModel.getAppPreferences().getLanguage() != "en") {
                            viewModel.getAppPreferences().setLanguage("en")
                            KeyboardUtils.setLocale(this@SettingsActivity ?: App.getAppContext(),"en")
                            finish = true

                        }
                    }
                    2 -> {
                        if (viewModel.getAppPreferences().getLanguage() != "fr") {
                            viewModel.getAppPreferences().setLanguage("fr")
                            KeyboardUtils.setLocale(this@SettingsActivity ?: App.getAppContext(),"fr")
                            finish = true

                        }
                    }
                }
                // The screen closes and MainActivity is started fresh; for example, choosing
                // position 2 while English is stored saves "fr" and restarts.
                if (finish) {
                    finish()
                    startActivity(MainActivity.createIntent(this@SettingsActivity))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The ids are kept when they contain a slash and one of the region names anywhere. For
        // example, "Europe/Paris" and "America/Argentina/Buenos_Aires" are kept, while "UTC" and
        // "Etc/GMT+1" are dropped.
        val idList = TimeZone.getAvailableIDs()
        // mutableMapOf keeps insertion order, and keys equal values, so the key list is the
        // filtered ids in getAvailableIDs order.
        val timeZones = mutableMapOf<String, String>()
        // Only region-based ids such as "Europe/Paris" are offered.
        val regions =
            listOf(
                "America",
                "Pacific",
                "Indian",
                "Atlantic",
                "Europe",
                "Australia",
                "Asia",
                "Arctic",
                "Antarctica",
                "Africa"
            )
        idList.forEach { id ->
            if (regions.any { id.contains(it) } && id.contains("/")) {
                timeZones[id] = id
            }
        }
        timezoneArrayAdapter = ArrayAdapter(
            this,
            R.layout.layout_spinner_text,
            timeZones.keys.toList()
        )
        timezoneArrayAdapter.setDropDownViewResource(R.layout.spinner_item)
        timezone_spinner.adapter = timezoneArrayAdapter
        // getTimeZone turns an unknown stored id into GMT, which is not in the filtered list. For
        // such an id, or any id outside the list, indexOf returns -1.
        val usersTimezone = TimeZone.getTimeZone(viewModel.getAppPreferences().getTimeZone())
        timezone_spinner.setSelection(timeZones.keys.toList().indexOf(usersTimezone.id))

        timezone_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position indexes timeZones' keys in insertion order, the same order the adapter
                // was built from, so timeZones must not change once the adapter exists.
                viewModel.getAppPreferences().setTimeZone(ArrayList(timeZones.keys)[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The toggle is set before its listener is attached, and the listener also ignores changes
        // not made by a press.
        setDarkToggleState()

        // The isPressed check limits this to user taps, so programmatic isChecked changes do not
        // store a mode or restart screens.
        dark_toggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                val value =
                    if (isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
                // The mode is stored, then applied app-wide, before the activity is recreated and
                // MainActivity is started.
                viewModel.setNightMode(value)
                AppCompatDelegate.setDefaultNightMode(value)
                recreate()
                startActivity(MainActivity.createIntent(this))
            }

        }

    }

    /**
     * Follows the stored night mode. MODE_NIGHT_UNSPECIFIED falls back to the current
     * configuration, and any other stored mode leaves the toggle as it is.
     */
    private fun setDarkToggleState() {
        when (viewModel.getNightMode()) {
            AppCompatDelegate.MODE_NIGHT_YES -> dark_toggle.isChecked = true
            AppCompatDelegate.MODE_NIGHT_NO -> dark_toggle.isChecked = false
            AppCompatDelegate.MODE_NIGHT_UNSPECIFIED -> {
                // For example, a uiMode of 0x21 masked with 0x30 gives 0x20, UI_MODE_NIGHT_YES, so
                // the toggle is checked. An undefined night value leaves the toggle unchanged.
                when (this.resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK)) {
                    Configuration.UI_MODE_NIGHT_NO -> dark_toggle.isChecked = false
                    Configuration.UI_MODE_NIGHT_YES -> dark_toggle.isChecked = true

                }
            }
        }
    }

    /**
     * Errors passed to this handler are ignored on this screen.
     */
    override fun onError(error: String) {}

    // Picks the content language from the country of the last known network location,
    // falling back to the app language.
    private fun getDefaultContentLanguage() {
        // The app language spinner is not filled yet when this runs, so its position is taken from
        // the stored app language, in the spinners' Arabic, English, French order.
        val appLanguagePosition = listOf("ar", "en", "fr").indexOf(viewModel.getLanguage())
        // Without fine location permission the lookup is skipped and the app language position is
        // used.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            geocoder = Geocoder(this, Locale.getDefault())
            try {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Only the network provider's cached fix is read; no new location is requested.
                val location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (location == null) {
                    content_language_spinner.setSelection(appLanguagePosition)
                    return
                }
                // The lookup is a network call, so it runs off the main thread; a failure, like one
                // thrown while the answer is read, falls back to the app language.
                Single.fromCallable { geocoder.getFromLocation(location.latitude, location.longitude, 1) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { addresses ->
                        if (addresses.isNotEmpty()) {
                            // A null country code throws here. The error handler below then selects
                            // the app language.
                            val countryCode: String = addresses[0].countryCode
                            // The first available locale whose country matches the code supplies
                            // the language. For example, if that locale for country code "FR" has
                            // language "fr", position 2 is chosen.
                            var newLocale = ""
                            for (locale in Locale.getAvailableLocales()) {
                                if (countryCode.equals(
                                        locale.country,
                                        ignoreCase = true
                                    )
                                ) {
                                    newLocale = locale.language
                                    break
                                }
                            }
                            // Any language other than ar, en or fr, or no matching locale, selects
                            // English at position 1. An empty address list selects nothing.
                            when (newLocale) {
                                "ar" -> content_language_spinner.setSelection(0)
                                "en" -> content_language_spinner.setSelection(1)
                                "fr" -> content_language_spinner.setSelection(2)
                                else -> content_language_spinner.setSelection(1)
                            }
                        }
                    }
                    .subscribe({}, { content_language_spinner.setSelection(appLanguagePosition) })
                // Returning here leaves the selection to the asynchronous result. An exception
                // thrown before this point skips the return and reaches the fallback below.
                return
            } catch (ex: Exception) {
            }
        }
        // This is reached when the permission is missing or the location could not be read.
        content_language_spinner.setSelection(appLanguagePosition)
    }

    companion object {
    }
}
