/*
 * Each request runs on the io scheduler and is handled on the main thread; results fill LiveData
 * that screens observe, and failures are ignored, leaving earlier values and settings in place.
 */
package com.ixdemex.mobiscore.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.data.models.Ads.AppAds
import com.ixdemex.mobiscore.data.models.Ads.Banner
import com.ixdemex.mobiscore.data.models.social.SocialLinks
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.utils.AdUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** What every screen shares: the ads settings with the screens' banner, and the app's social links. */
class MainVM(private val api: ApiService) : ViewModel() {

    /** The banner the screen shows; switched off (enabled 0) while ads are off. */
    val bannerLiveData = MutableLiveData<Banner>()
    private val facebookUrl = MutableLiveData<String>()
    private val twitterUrl = MutableLiveData<String>()
    private val instagramUrl = MutableLiveData<String>()
    private val disposables = CompositeDisposable()

    /**
     * Ads settings are requested as soon as the ViewModel is built; social links wait for
     * fetchSocialLinks.
     */
    init {
        loadAdsSettings()
    }

    /** Fills AppAds and App's ad switches from the backend's ads settings, then sends the banner. */
    fun loadAdsSettings() {
        disposables.add(api.getAdsSettings()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ settings ->
                AppAds.update(settings)
                // Ads count as off unless enabled is exactly 1, so 0 or 2 both switch them off.
                App.setAdDisabled(settings.enabled != 1)
                // Interstitials need ads on and the home interstitial's own enabled flag equal to
                // 1.
                App.isInterstitialEnabled = AdUtils.isAdEnabled() && AppAds.interstitialHome.enabled == 1
                // copy keeps the other banner fields and sets only enabled to 0, so observers
                // always get a Banner.
                bannerLiveData.value = if (AdUtils.isAdEnabled()) AppAds.bottom else AppAds.bottom.copy(enabled = 0)
            }, { }))
    }

    /**
     * Screens get read-only LiveData; only this class sets the links.
     */
    fun getFacebookUrl(): LiveData<String> = facebookUrl

    fun getTwitterUrl(): LiveData<String> = twitterUrl

    fun getInstagramUrl(): LiveData<String> = instagramUrl

    /** Loads the app's social links; each link present is sent to its LiveData. */
    fun fetchSocialLinks() {
        // A key missing from the answer leaves its LiveData unchanged.
        disposables.add(api.getSocialLinks()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ links ->
                links[SocialLinks.FACEBOOK]?.let { facebookUrl.value = it }
                links[SocialLinks.TWITTER]?.let { twitterUrl.value = it }
                links[SocialLinks.INSTAGRAM]?.let { instagramUrl.value = it }
            }, { }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
