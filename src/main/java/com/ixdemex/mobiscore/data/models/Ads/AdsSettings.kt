package com.ixdemex.mobiscore.data.models.Ads

/** The backend's ads settings: ads on (1) or off, and the ad places. */
data class AdsSettings(
    val enabled: Int = 0,
    val banners: List<Banner> = emptyList()
)
