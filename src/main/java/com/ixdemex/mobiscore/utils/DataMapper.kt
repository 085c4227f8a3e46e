/*
 * Builds an AbTests from a push payload with the data's id narrowed by toInt, so a Long id beyond
 * Int range wraps; a null title or action becomes an empty string, and the last argument is always
 * true.
 */
package com.ixdemex.mobiscore.utils

import android.content.Context
import com.ixdemex.mobiscore.data.models.AbTests
import com.ixdemex.mobiscore.data.models.FCM.NotificationData

object DataMapper {

    /** The A/B test a push payload announces: its title in every language, its image as icon, its action as page. */
    @JvmStatic
    fun toAbTests(data: NotificationData, @Suppress("UNUSED_PARAMETER") context: Context): AbTests =
        AbTests(data.id.toInt(), data.title ?: "", data.title ?: "", data.title ?: "", data.media, data.action ?: "", true)
}
