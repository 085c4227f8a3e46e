package com.ixdemex.mobiscore.data.models.Ads

import com.google.gson.annotations.SerializedName

/** One ad place from the ads settings: its key (BannerKt.AD_KEY_*), whether it shows, how often and its ad unit. */
data class Banner(
    val key: String = "",
    val enabled: Int = 0,
    val frequency: Int = 0,
    @SerializedName("unit_id") val unitId: String = ""
)
