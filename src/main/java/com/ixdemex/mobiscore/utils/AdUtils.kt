/*
 * Static helpers that Java and Kotlin screens both call, hence @JvmStatic. Ad loading keeps its
 * shared state on App: whether ads are off, the interstitial, its countdown and whether the
 * fallback failed. The sharing helpers build ACTION_SEND intents and show them through the system
 * chooser; the rest check input or open other apps. The banner loaders retry by calling themselves
 * with one retry fewer, so onLoaded or onFailed runs once, from whichever attempt ends the chain.
 */
package com.ixdemex.mobiscore.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.data.models.Ads.AppAds
import com.ixdemex.mobiscore.data.models.Ads.Banner
import com.ixdemex.mobiscore.ui.login.view.LoginActivity
import java.io.File
import java.io.FileOutputStream

/** The screens' helpers: ads, screenshots and sharing, analytics, input checks. */
object AdUtils {

    /** Ads may show: the ads settings have not switched them off and the user is not ad-free. */
    @JvmStatic
    fun isAdEnabled(): Boolean = !App.isAdDisabled() && !App.isAdFree()

    /**
     * Loads the banner into a new AdView (smart size when asked, else the standard banner, the
     * fallback's ad unit when the banner has none). A failed load is tried again while retries
     * are left, then reported to onFailed with the error code.
     */
    @JvmStatic
    fun loadBanner(
        activity: Activity,
        banner: Banner,
        fallback: Banner,
        smart: Boolean,
        retries: Int,
        onLoaded: (AdView) -> Unit,
        onFailed: (Int) -> Unit
    ) {
        val adView = AdView(activity)
        adView.setAdSize(if (smart) AdSize.SMART_BANNER else AdSize.BANNER)
        // The fallback's unit id is used only when the banner's is the empty string.
        adView.setAdUnitId(banner.unitId.ifEmpty { fallback.unitId })
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() = onLoaded(adView)

            override fun onAdFailedToLoad(errorCode: Int) {
                // retries counts extra attempts: retries 2 means up to three loads, each in a new
                // AdView. Failed views are dropped, and only a view that loads reaches onLoaded.
                if (retries > 0) loadBanner(activity, banner, fallback, smart, retries - 1, onLoaded, onFailed)
                else onFailed(errorCode)
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }

    /** Loads the fallback publisher banner; when it fails too, App remembers it so it is not tried again. */
    @JvmStatic
    fun loadFallbackBanner(
        activity: Activity,
        banner: Banner,
        retries: Int,
        onLoaded: (PublisherAdView) -> Unit,
        onFailed: (Int) -> Unit
    ) {
        val adView = PublisherAdView(activity)
        adView.setAdSizes(AdSize.BANNER)
        adView.setAdUnitId(banner.unitId)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() = onLoaded(adView)

            override fun onAdFailedToLoad(errorCode: Int) {
                if (retries > 0) {
                    loadFallbackBanner(activity, banner, retries - 1, onLoaded, onFailed)
                } else {
                    // Set only after the last attempt fails; a success on any attempt leaves it
                    // unchanged.
                    App.setFallbackFailed(true)
                    onFailed(errorCode)
                }
            }
        }
        adView.loadAd(PublisherAdRequest.Builder().build())
    }

    /** Seconds of the countdown the screens show before an interstitial. */
    private const val INTERSTITIAL_COUNTDOWN_SECONDS = 5

    /**
     * Loads the home interstitial, kept on App, and counts down on App's ad timer, a second at a
     * time on the main thread, then -1; at its end the interstitial is shown if it has loaded.
     */
    @JvmStatic
    fun showInterstitial(activity: Activity) {
        val ad = InterstitialAd(activity)
        ad.setAdUnitId(AppAds.interstitialHome.unitId)
        ad.adListener = object : AdListener() {
            // Only App's reference is cleared. The countdown still holds ad, but isLoaded is then
            // false, so show is skipped.
            override fun onAdFailedToLoad(errorCode: Int) = App.setInterstitialAd(null)
        }
        // Stored before the load starts, so App holds the ad while it loads.
        App.setInterstitialAd(ad)
        ad.loadAd(AdRequest.Builder().build())
        val handler = Handler(Looper.getMainLooper())
        fun tick(seconds: Int) {
            // The counter reads 5, 4, 3, 2, 1 at one-second steps and then -1, never 0. The -1
            // step comes about five seconds after the first tick, and that is when the ad is
            // shown.
            App.setAdTimerCounter(if (seconds > 0) seconds else -1)
            // If isLoaded is still false at the end, because the ad is loading or has failed, this
            // run shows nothing and nothing retries.
            if (seconds > 0) handler.postDelayed({ tick(seconds - 1) }, 1000) else if (ad.isLoaded) ad.show()
        }
        handler.post { tick(INTERSTITIAL_COUNTDOWN_SECONDS) }
    }

    /**
     * Runs beforeCapture on the view (to hide what must not show), draws the view into a bitmap,
     * then gives its children back the visibility they had.
     */
    @JvmStatic
    fun captureView(view: View, beforeCapture: (View) -> Unit): Bitmap {
        val views = mutableListOf<View>()
        fun collect(v: View) {
            views.add(v)
            // Depth-first, each parent before its children, so views and visibility share indexes.
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        val visibility = views.map { it.visibility }
        beforeCapture(view)
        // createBitmap throws for a zero size, so a view that has not been laid out gives a 1×1
        // bitmap instead.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The root's own visibility is restored too, undoing whatever beforeCapture changed
        // anywhere in the tree.
        views.forEachIndexed { i, v -> v.visibility = visibility[i] }
        return bitmap
    }

    /** Saves the image in the cache and offers it, with the text and link, to the apps that can send it. */
    @JvmStatic
    fun shareImage(bitmap: Bitmap, url: String, text: String, activity: Activity) {
        // The same file every time, so each share overwrites the previous image.
        val file = File(activity.cacheDir, "shared/screen.png")
        file.parentFile?.mkdirs()
        // use closes the stream even if compress throws. PNG is lossless, so the quality of 100 is
        // ignored.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getUriForFile throws IllegalArgumentException unless a FileProvider is declared with
        // this authority and its paths cover the cache's shared folder.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, (text + "\n" + url).trim())
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // With a null title the chooser uses the system's default title. The read grant lets the
        // chosen app open the content uri.
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Offers the link as text to the apps that can send it. */
    @JvmStatic
    fun shareLink(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(intent, null))
    }

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Logs a "share" event for the screen that was shared. */
    @JvmStatic
    fun logShare(context: Context, screen: String) {
        val params = Bundle()
        params.putString("screen_name", screen)
        // getInstance returns the app's single analytics instance, so frequent calls create
        // nothing new.
        FirebaseAnalytics.getInstance(context).logEvent("share", params)
    }

    /** The colour with red, green and blue scaled by the factor; null stays null. */
    @JvmStatic
    fun darkenColor(color: Int?, factor: Float): Int? = color?.let {
        // Alpha is kept, and each colour channel is multiplied and truncated: 0.8 on red 200,
        // green 100 and blue 50 gives 160, 80 and 40.
        Color.argb(
            Color.alpha(it),
            (Color.red(it) * factor).toInt(),
            (Color.green(it) * factor).toInt(),
            (Color.blue(it) * factor).toInt()
        )
    }

    @JvmStatic
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Whether the text is digits only. */
    @JvmStatic
    fun isNumeric(text: String): Boolean = text.isNotEmpty() && text.all { it.isDigit() }

    /** What a screen does as it is left: the keyboard goes away with it. */
    @JvmStatic
    fun handleScreenExit(activity: Activity) {
        KeyboardUtils.hideKeyboard(activity)
    }

    /** Opens the Facebook page in the Facebook app when it is installed, else on the web. */
    @JvmStatic
    fun getFacebookIntent(pm: PackageManager, url: String): Intent {
        val page = "https://www.facebook.com/$url"
        val installed = try {
            // getApplicationInfo throws NameNotFoundException when the app is absent. An installed
            // but disabled app also counts as not installed.
            pm.getApplicationInfo("com.facebook.katana", 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        // When that app is there, the page address is wrapped in its own scheme; otherwise the
        // browser gets the plain page address.
        val uri = if (installed) Uri.parse("fb://facewebmodal/f?href=$page") else Uri.parse(page)
        return Intent(Intent.ACTION_VIEW, uri)
    }

    @JvmStatic
    fun openLogin(activity: Activity) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
}
