/*
 * Starts the application and holds process-wide state that screens share through the companion
 * object. onCreate stores the application context and starts Koin with appModule. Only after that
 * does it ask Koin for LocalDataManager, so the stored language is applied before any screen
 * opens. The companion keeps the screen in front, the latest push payload, the interstitial with
 * its countdown snackbar and counter stream, the ad flags and the recent search ids. All of these
 * live only in memory and start over when the process restarts.
 */
package com.ixdemex.mobiscore

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.FCM.NotificationData
import com.ixdemex.mobiscore.di.appModule
import com.ixdemex.mobiscore.utils.KeyboardUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so getAppContext and getAnalytics never read an uninitialised
        // lateinit once onCreate has begun.
        appContext = this
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
        // Must run after startKoin, because get resolves through the started container. An empty
        // stored language leaves the system locale as it is.
        get<LocalDataManager>().getLanguage().takeIf { it.isNotEmpty() }?.let { KeyboardUtils.setLocale(this, it) }
    }

    companion object {
        private lateinit var appContext: Context
        private var context: Context? = null
        /**
         * Starts as a blank payload with empty strings and id and type 0, so readers get an object
         * even before any push is set.
         */
        private var notificationData = NotificationData()
        private var interstitialAd: InterstitialAd? = null
        private var adTimerSnackbar: Snackbar? = null
        /**
         * A PublishSubject replays nothing, so a subscriber to getAdTimerCounter only sees seconds
         * sent after it subscribed.
         */
        private val adTimerCounter = PublishSubject.create<Int>()

        /** Opens of the screens that may show an interstitial since the last one was shown. */
        var interstitialCounter = 0
        /** Whether an interstitial may be shown now (the ads settings allow it). */
        var isInterstitialEnabled = false
        var languageScreenShown = false
        /** Ids opened from the search screens, saved when search is left. */
        val recentLeagueIds: MutableList<Long> = mutableListOf()
        val recentTeamIds: MutableList<Long> = mutableListOf()
        val recentPlayerIds: MutableList<Long> = mutableListOf()

        fun getAppContext(): Context = appContext

        /** The screen in front, or the application before any screen has opened. */
        fun getContext(): Context = context ?: appContext

        fun setContext(activity: Activity) {
            context = activity
        }

        fun getNotificationData(): NotificationData = notificationData

        fun setNotificationData(data: NotificationData) {
            notificationData = data
        }

        /**
         * Looked up through FirebaseAnalytics.getInstance on each call with the application
         * context, not kept in a field.
         */
        fun getAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)

        fun getInterstitialAd(): InterstitialAd? = interstitialAd

        fun setInterstitialAd(ad: InterstitialAd?) {
            interstitialAd = ad
        }

        /** The shared "ad in N sec" snackbar; made on the screen in front until a screen sets its own. */
        fun getAdTimerSnackbar(): Snackbar = adTimerSnackbar
            ?: Snackbar.make((getContext() as Activity).findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE)
                .also { adTimerSnackbar = it }

        /**
         * Replaces the cached snackbar, so getAdTimerSnackbar stops building one on the screen in
         * front.
         */
        fun setAdTimerSnackbar(snackbar: Snackbar) {
            adTimerSnackbar = snackbar
        }

        /** Seconds left before an interstitial: 0 keeps the text, -1 dismisses the countdown. */
        fun getAdTimerCounter(): Observable<Int> = adTimerCounter

        /**
         * Delivers the value at once, on the calling thread, to every current subscriber.
         */
        fun setAdTimerCounter(seconds: Int) = adTimerCounter.onNext(seconds)

        /**
         * All three ad flags start false and are kept only in memory, so they must be set again
         * after each process start.
         */
        private var adDisabled = false
        private var adFree = false
        private var fallbackFailed = false

        /** Ads switched off by the ads settings. */
        fun isAdDisabled(): Boolean = adDisabled

        fun setAdDisabled(disabled: Boolean) {
            adDisabled = disabled
        }

        /** The user may use the app without ads. */
        fun isAdFree(): Boolean = adFree

        fun setAdFree(free: Boolean) {
            adFree = free
        }

        /** The fallback banner failed to load as well. */
        fun isFallbackFailed(): Boolean = fallbackFailed

        fun setFallbackFailed(failed: Boolean) {
            fallbackFailed = failed
        }
    }
}
