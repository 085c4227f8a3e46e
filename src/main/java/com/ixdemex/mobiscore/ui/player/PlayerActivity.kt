/*
 * Shows one football player's screen. The screen has news, videos and profile tabs, a favourite
 * star, a share action and banner and interstitial ads. onCreate inflates the layout and calls
 * setup, which waits 100 ms and then reads the player id, name, image and tab from intent extras
 * and from any deep-link URI, gives the id to PlayerVM and asks it to refresh. The view model's
 * LiveData then fill the header, the star icon and the team link. A shared ad-timer snackbar in
 * App is rebuilt on resume and driven by a countdown stream, and onNewIntent repeats the id and
 * deep-link handling when the screen is reused.
 */
package com.ixdemex.mobiscore.ui.player

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.palette.graphics.Palette
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Ads.AppAds
import com.ixdemex.mobiscore.ui.base.view.BaseActivity
import com.ixdemex.mobiscore.ui.home.view.trending.fragments.VideoAdapter
import com.ixdemex.mobiscore.ui.team.TeamActivity
import com.ixdemex.mobiscore.ui.video.fullscreen.FullscreenVideoFragment
import com.ixdemex.mobiscore.utils.AppConfig
import com.ixdemex.mobiscore.utils.AdUtils
import com.ixdemex.mobiscore.utils.Extensions.setupSnackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_player_animation.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PlayerActivity : BaseActivity() {

    /**
     * Supplied by Koin's viewModel delegate; it holds the current player id and exposes the
     * LiveData observed in initVMObservers and handleDeepLinkIntents.
     */
    val viewModel: PlayerVM by viewModel()
    /**
     * Index of the pager page opened first: 0 news, 1 match videos, 2 profile, the same order as
     * the tab titles set in setup.
     */
    var tab = 0
    var isFavourite = false
    /**
     * Player id read from the extras in setup or onNewIntent, 0 when neither id extra is present;
     * it also appears in the analytics screen name.
     */
    var playerId = 0L
    /**
     * Subscription to App's ad-timer counter, created at most once in onCreate and disposed in
     * onDestroy.
     */
    var countdownDisposable: Disposable? = null
    /**
     * Image URL from the launch extra, shown by loadLogo until the view model delivers the
     * player's own image.
     */
    var playerImage = ""
    var videosListWithAds: MutableList<Any> = ArrayList()
    val adapter: VideoAdapter by inject()

    companion object {
        val KEY_PLAYER_NAME = "player_name"
        val KEY_PLAYER_IMAGE = "player_image"
        val PLAYER_ID = "player_id"
        val KEY_NOTIFICATION_PLAYER_ID = "notification_player_id"
        val KEY_NOTIFICATION_PLAYER_TAB = "tab"
        // Lives in the companion object, so every PlayerActivity instance shares it; it holds the
        // last name written by setup or by the player-details observer.
        var playerName = ""

        fun createIntent(context: Context): Intent {
            return Intent(context, PlayerActivity::class.java)
        }

        // Puts the name, image and Long id extras that setup reads back; with the default empty
        // name and image, the header text stays empty and loadLogo shows the placeholder.
        fun createIntent(context: Context, playerName: String = "", playerImage: String = "", playerId: Long): Intent {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(KEY_PLAYER_NAME, playerName)
            intent.putExtra(KEY_PLAYER_IMAGE, playerImage)
            intent.putExtra(PLAYER_ID, playerId)
            return intent
        }
    }

    /**
     * Builds a link from AppConfig's scheme, host and player path, with the view model's player id
     * as a query parameter, then adds a tab parameter for the page now shown. For example, on page
     * 1 the videos tab value is added, and handleDeepLinkIntents reads the same parameters back to
     * reopen that page.
     */
    private fun getShareUrl(): String {
        val shareUrl = Uri.Builder()
            .scheme(AppConfig.scheme)
            .authority(AppConfig.host)
            .appendPath(AppConfig.playerPath)
            .appendQueryParameter(AppConfig.playerIdParam, viewModel.getPlayerIdValue().toString())

        // The pager has pages 0 to 2; any other index gives the link without a tab parameter.
        return when (player_pager.currentItem) {
            0 -> {
                shareUrl.appendQueryParameter(AppConfig.tabParam, AppConfig.newsTab).build().toString()
            }
            1 -> {
                shareUrl.appendQueryParameter(AppConfig.tabParam, AppConfig.videosTab).build().toString()
            }
            2 -> {
                shareUrl.appendQueryParameter(AppConfig.tabParam, AppConfig.profileTab).build().toString()
            }
            else -> shareUrl.build().toString()
        }
    }

    /**
     * Only swaps the star drawable; the stored favourite state is changed through the view model.
     */
    private fun handleFav(fav: Boolean) {
        if (fav) {
            fav_league_iv.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_fav_player
                )
            )
        } else {
            fav_league_iv.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_league_not_fav
                )
            )
        }
    }

    /**
     * Acts on the intent's URI only when one is present. A player id parameter replaces the view
     * model's id and triggers a refresh, and a value that does not parse as a Long becomes -1. A
     * tab parameter moves the pager, animated, to the matching page; an unknown tab value leaves
     * the page unchanged.
     */
    private fun handleDeepLinkIntents() {
        if (intent.data != null) {
            if (intent?.data?.queryParameterNames.orEmpty().contains(AppConfig.playerIdParam)) {
                viewModel.setPlayerId(intent?.data?.getQueryParameter(AppConfig.playerIdParam)?.toLongOrNull() ?: -1)
                viewModel.refresh()
            }

            if (intent?.data?.queryParameterNames.orEmpty().contains(AppConfig.tabParam)) {
                when (intent?.data?.getQueryParameter(AppConfig.tabParam)) {
                    AppConfig.newsTab -> {
                        player_pager.setCurrentItem(0, true)
                    }
                    AppConfig.videosTab -> {
                        player_pager.setCurrentItem(1, true)
                    }
                    AppConfig.profileTab -> {
                        player_pager.setCurrentItem(2, true)
                    }
                }
            }
        }
        // A FullscreenVideoFragment is pushed each time videoToPlayLiveData emits. It is observed
        // once, not again on each new intent. FLAG_FULLSCREEN is cleared in onBackPressed only if
        // the orientation is landscape.
        if (!viewModel.videoToPlayLiveData.hasObservers()) viewModel.videoToPlayLiveData.observe(this, Observer {
            window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // The video fragment replaces the content of league_coordinator and is added to the
            // back stack, so a back press pops it and returns to the player screen.
            supportFragmentManager.beginTransaction()
                .replace(R.id.league_coordinator, FullscreenVideoFragment.newInstance(it.first, it.second), FullscreenVideoFragment.TAG)
                .addToBackStack(FullscreenVideoFragment.getStackTag())
                .commit()
        })
    }

    /**
     * Everything in the posted block runs 100 ms after onCreate returns, so it runs after onCreate
     * has also created the ad-timer snackbar and subscribed to the countdown. Inside the block the
     * order matters: extras are read before the view model's id is set and refreshed, and the
     * pager adapter is attached before handleDeepLinkIntents selects a page.
     */
    private fun setup() {
        Handler().postDelayed({
            // The counter grows by one on every opening of this screen, even when interstitials
            // are off. Once it reaches the configured frequency it resets to 0 and an interstitial
            // is shown; with frequency 3, the third opening shows one.
            App.interstitialCounter = App.interstitialCounter + 1

            if (App.isInterstitialEnabled && App.interstitialCounter >= AppAds.interstitialHome.frequency) {
                App.interstitialCounter = 0
                AdUtils.showInterstitial(this)
            }

            if (intent.hasExtra(KEY_PLAYER_NAME)) {
                // A non-empty name extra is written to the shared companion field and to the
                // header; an empty one clears both.
                playerName = if (intent.getStringExtra(KEY_PLAYER_NAME).isNotEmpty()) {
                    intent.getStringExtra(KEY_PLAYER_NAME)
                } else ""
                player_name_tv.text = playerName
            }

            if (intent.hasExtra(KEY_PLAYER_IMAGE)) {
                playerImage = if (intent.getStringExtra(KEY_PLAYER_IMAGE).isNotEmpty()) {
                    intent.getStringExtra(KEY_PLAYER_IMAGE)
                } else ""
            }
            if (intent.hasExtra(KEY_NOTIFICATION_PLAYER_TAB)) {
                // The notification tab extra arrives as a String, so "2" opens the profile page.
                tab = intent.getStringExtra(KEY_NOTIFICATION_PLAYER_TAB).toInt()
            }
            // A notification's String id comes first, so "123" becomes 123L; otherwise the Long
            // PLAYER_ID extra is used, with 0 as its default.
            playerId = if (intent.hasExtra(KEY_NOTIFICATION_PLAYER_ID)) {
                intent.getStringExtra(KEY_NOTIFICATION_PLAYER_ID).toLong()
            } else {
                intent.getLongExtra(PLAYER_ID, 0)
            }
            // The first star icon comes from a direct repository lookup; later changes arrive
            // through favouriteStateLiveData.
            isFavourite = viewModel.repository.isFavouritePlayer(playerId)
            viewModel.setPlayerId(playerId)
            viewModel.refresh()

            // The page is set without animation before TabLayoutMediator attaches, and the
            // mediator labels positions 0 to 2 in the same order getShareUrl uses.
            player_pager.adapter = PlayerPagerAdapter(this)
            player_pager.setCurrentItem(tab)
            TabLayoutMediator(player_tabs, player_pager) { tab, position ->
                tab.text = when (position) {
                    0 -> {
                        getString(R.string.news)
                    }
                    1 -> {
                        getString(R.string.match_videos)
                    }
                    2 -> {
                        getString(R.string.profile)
                    }
                    else -> getString(R.string.news)
                }
            }.attach()


            share_player_iv.setOnClickListener {
                // Capturing and sharing the screenshot needs storage permission. Without it,
                // request code 100 is sent, and onRequestPermissionsResult completes the share.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // The back button, share button and ads are hidden inside captureView, so
                    // they do not appear in the screenshot.
                    AdUtils.shareImage(AdUtils.captureView(player_scene_container) {
                        league_back_iv?.visibility = View.INVISIBLE
                        share_player_iv?.visibility = View.INVISIBLE
                        ads?.visibility = View.INVISIBLE
                    }, getShareUrl(), "", this)
                    // Logged only on this path; after a permission request,
                    // onRequestPermissionsResult logs the share itself.
                    AdUtils.logShare(this, "Player")
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        100
                    )
                }
            }

            player_position_team_tv.setOnClickListener {
                // Opens the team screen only after player details have arrived. The team logo view
                // is the shared element named team_image, and missing team fields fall back to 0
                // or empty strings.
                if (!(viewModel.favouriteLiveData.value == null)) {
                    val options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, team_collapsing_iv, "team_image")
                    this.startActivity(
                        TeamActivity.createIntent(this,
                            (viewModel.favouriteLiveData.value)?.teamId ?: 0,
                        (viewModel.favouriteLiveData.value)?.team?.name ?: "",
                        (viewModel.favouriteLiveData.value)?.team?.logo ?: ""),
                        options.toBundle())
                }
            }

            player_swipe.setOnRefreshListener {
                viewModel.refresh()
            }

            player_swipe.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.text_blue_light)
            )
            handleFav(isFavourite)
            loadLogo(playerImage)

            league_back_iv.setOnClickListener { onBackPressed() }
            // Toggles using the view model's id rather than playerId, so an id set from a deep
            // link is the one toggled.
            fav_league_iv.setOnClickListener { viewModel.togglePlayerFavourite(viewModel.getPlayerIdValue()) }

            // The view model decides whether the layout's player_transition animation may run.
            viewModel.sceneEnabledLiveData.observe(this, Observer {
                (player_scene_container.getTransition(R.id.player_transition)).setEnable(it)
            })

            // Called last, so a URI's player id or tab overrides the values taken from the extras
            // above.
            handleDeepLinkIntents()

        }, 100)
    }

    /**
     * Loads the image as a Bitmap through Glide and takes its colours from the palette's dark
     * vibrant swatch. Darkened by 0.6, the swatch tints the header background and the tab bar;
     * darkened by 0.4, it tints the status bar. When darkenColor gives null, for example because
     * there is no such swatch, colorPrimary is used. An empty URL shows the league placeholder
     * instead.
     */
    fun loadLogo(logo: String) {
        if (logo.isNotEmpty()) {
            Glide.with(this)
                .asBitmap()
                .placeholder(R.drawable.placeholder_team)
                .load(logo)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        player_collapsing_iv.setImageBitmap(resource)
                        // The bitmap is always set, but the palette colours are computed only
                        // while the activity is not finishing; generate delivers the palette later
                        // through its callback.
                        if (!isActivityFinishing(this@PlayerActivity)) {
                            Palette.from(resource)
                                .generate { palette ->
                                    background_image.background =
                                        ColorDrawable(
                                            AdUtils.darkenColor(
                                                palette?.darkVibrantSwatch?.rgb,
                                                0.6f
                                            ) ?: ContextCompat.getColor(this@PlayerActivity, R.color.colorPrimary)
                                        )
                                    player_tabs.background =
                                        ColorDrawable(
                                            AdUtils.darkenColor(
                                                palette?.darkVibrantSwatch?.rgb,
                                                0.6f
                                            ) ?: ContextCompat.getColor(this@PlayerActivity, R.color.colorPrimary)
                                        )
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        window.run {
                                            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                            statusBarColor = AdUtils.darkenColor(palette?.darkVibrantSwatch?.rgb, 0.4f)
                                                ?: ContextCompat.getColor(
                                                    this@PlayerActivity,
                                                    R.color.colorPrimary
                                                )
                                        }
                                    }
                                }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })

        } else {
            player_collapsing_iv.setImageResource(R.drawable.placeholder_league)
        }
    }

    /**
     * Binds the banner, favourite-state and player-details LiveData to the views, and links the
     * refresh and error LiveData to a snackbar on the swipe layout.
     */
    override fun initVMObservers() {
        mainViewModel.bannerLiveData.observe(this, Observer { banner ->
            if (banner.enabled == 1) {
                if(closeAddBtn != null){
                    closeAddBtn.setOnClickListener(){
                        googleAdView.visibility = View.GONE
                        closeAddBtn.visibility = View.GONE
                    }
                }
                googleAdView.visibility = View.VISIBLE
                ad_container?.visibility = View.VISIBLE
                AdUtils.loadBanner(
                    this,
                    banner,
                    AppAds.fallback,
                    false,
                    0,
                    onLoaded = {
                        googleAdView.addView(it)
                        googleAdView.visibility = View.VISIBLE
                        closeAddBtn?.visibility = View.VISIBLE
                    },
                    onFailed = {
                        googleAdView.visibility = View.GONE
                        closeAddBtn?.visibility = View.GONE
                        if (!App.isAdFree() && !App.isAdDisabled()) {
                            AdUtils.loadFallbackBanner(
                                this@PlayerActivity,
                                AppAds.fallback,
                                0,
                                onLoaded = {
                                    googleAdView.addView(it)
                                    googleAdView.visibility = View.VISIBLE
                                    closeAddBtn?.visibility = View.VISIBLE
                                },
                                onFailed = {
                                    googleAdView.visibility = View.GONE
                                    closeAddBtn?.visibility = View.GONE
                                }
                            )
                        }
                    })
            }
        })
        viewModel.favouriteStateLiveData.observe(this, Observer {
            handleFav(it)
        })

        // Carries the player's details: position, team, name, image and English name. Each
        // emission rewrites the header text, reloads the team logo and player image, and sets the
        // analytics screen.
        viewModel.favouriteLiveData.observe(this, Observer {
            player_position_team_tv.text =
                getString(R.string.position_team, it.position ?: "",
                    it.team?.name ?: "")
            Glide.with(this)
                .load(it.team?.logo)
                .placeholder(VectorDrawableCompat.create(
                    App.getContext().resources,
                    R.drawable.placeholder_team,
                    App.getContext().theme) as Drawable)
                .into(team_collapsing_iv)
            // Keeps the shared companion name in step with the name the view model delivers.
            playerName = it.name ?: ""
            player_name_tv.text = it.name ?: ""
            loadLogo(it.image ?: "")
            // The screen name joins the English name with this activity's playerId, for example
            // "Player: <nameEn> [42]"; after a deep link, playerId may differ from the view
            // model's id.
            FirebaseAnalytics.getInstance(this).setCurrentScreen(
                this,
                "Player: ${it.nameEn} [${playerId}]",
                PlayerActivity::class.simpleName)
        })

        // refreshLiveData observers attached here are removed again in onPause.
        player_swipe?.let {
            setupSnackbar(
                it,
                this,
                viewModel.refreshLiveData,
                viewModel.errorLiveData,
                Snackbar.LENGTH_SHORT
            )
        }
    }

    override fun onError(error: String) {

    }

    /**
     * Dismisses the ad-timer snackbar first. In landscape it clears full screen and switches back
     * to portrait before the default back handling runs, which pops a full-screen video fragment
     * if one is on the back stack.
     */
    override fun onBackPressed() {
        App.getAdTimerSnackbar().dismiss()
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // As in setup, a notification's string id takes precedence over the Long PLAYER_ID extra.
        // setIntent comes first so that handleDeepLinkIntents and getShareUrl see the new data.
        playerId = intent?.getStringExtra(KEY_NOTIFICATION_PLAYER_ID)?.toLong() ?: intent?.getLongExtra(PLAYER_ID, 0) ?: 0
        viewModel.setPlayerId(playerId)
        viewModel.refresh()
        handleDeepLinkIntents()
    }

    /**
     * Order of steps: layout, then the App context, then setup, whose work is deferred, then a new
     * ad-timer snackbar on the scene container, then the countdown subscription. The counter is
     * subscribed on the io scheduler but observed on the main thread, so the snackbar is only
     * touched on the UI thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_animation)
        App.setContext(this)
        setup()
        App.setAdTimerSnackbar(Snackbar.make(player_scene_container, "", Snackbar.LENGTH_INDEFINITE))
        if (countdownDisposable == null) {
            countdownDisposable = App.getAdTimerCounter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any value other than -1 and 0 counts seconds: 5 sets the ad_timer text, then
                    // 5, then the sec text. 0 shows the snackbar with its previous text, and -1
                    // shows it if hidden and then dismisses it.
                    if (it != -1 && it != 0) {
                        App.getAdTimerSnackbar().setText("${this.getString(R.string.ad_timer)} $it ${this.getString(R.string.sec)}")
                    }
                    if (!App.getAdTimerSnackbar().isShown) {
                        App.getAdTimerSnackbar().show()
                    }
                    if (it == -1) {
                        App.getAdTimerSnackbar().dismiss()
                    }
                }, {

                })
        }


    }

    /**
     * Stops countdown updates from reaching the shared snackbar once this screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownDisposable?.dispose()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the listener on the shared interstitial means its callbacks no longer reach
        // this screen while it is paused.
        App.getInterstitialAd()?.adListener = null
        // refreshLiveData observers are removed on pause. They are added again only through
        // setupSnackbar in initVMObservers.
        viewModel.refreshLiveData.removeObservers(this)
    }

    override fun onResume() {
        super.onResume()
        // The shared snackbar is rebuilt on this screen's container at each resume, so the
        // countdown, which fetches it from App on every tick, posts to the visible screen.
        App.setAdTimerSnackbar(Snackbar.make(player_scene_container, "", Snackbar.LENGTH_INDEFINITE))
    }

    override fun onStop() {
        super.onStop()
        // Hides the countdown and drops the shared interstitial whenever the screen stops.
        App.getAdTimerSnackbar().dismiss()
        App.setInterstitialAd(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A grant for request code 100 shares a screenshot together with the link. Any other
        // result, including a denial or another request code, shares the link alone, and the share
        // is logged in both cases.
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AdUtils.shareImage(AdUtils.captureView(player_scene_container) {
                league_back_iv?.visibility = View.INVISIBLE
                share_player_iv?.visibility = View.INVISIBLE
                ads?.visibility = View.INVISIBLE
            }, getShareUrl(), "", this)
        } else {
            AdUtils.shareLink(this, getShareUrl())
        }
        AdUtils.logShare(this, "Player")
    }
}
