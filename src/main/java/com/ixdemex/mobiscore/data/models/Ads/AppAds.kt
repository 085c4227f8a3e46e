/*
 * Keeps one Banner per ad place the screens use. Until update runs, or when the settings lack a
 * key, each place is a Banner carrying only its key, with enabled 0 and an empty unit id.
 */
package com.ixdemex.mobiscore.data.models.Ads

/** The ad places the screens use, filled from the backend's ads settings. */
object AppAds {
    var interstitialHome = Banner(BannerKt.AD_KEY_INTERSTITIAL_HOME)
    var fallback = Banner(BannerKt.FALLBACK)
    /** The banner at the bottom of the screens. */
    var bottom = Banner(BannerKt.AD_KEY_HOME_BOTTOM)

    fun update(settings: AdsSettings) {
        interstitialHome = find(settings, BannerKt.AD_KEY_INTERSTITIAL_HOME)
        fallback = find(settings, BannerKt.FALLBACK)
        bottom = find(settings, BannerKt.AD_KEY_HOME_BOTTOM)
    }

    private fun find(settings: AdsSettings, key: String) =
        settings.banners.firstOrNull { it.key == key } ?: Banner(key)
}
