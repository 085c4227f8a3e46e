/*
 * Describes the data of a player's screen. Name, image, position and team may be null, while the
 * news, videos and profile default to empty.
 */
package com.ixdemex.mobiscore.data.models.player

import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.data.models.Videos.Video

/** A player with his team and the data of each tab of his screen. */
class Player(
        val id: Long = 0,
        val name: String? = null,
        val nameEn: String? = null,
        val image: String? = null,
        val position: String? = null,
        val teamId: Long = 0,
        val team: Favourite? = null,
        val news: List<News> = emptyList(),
        val videos: List<Video> = emptyList(),
        /** Profile facts in the order to show them, such as "Nationality" to "Egypt". */
        val profile: Map<String, String> = emptyMap()
) {
    /**
     * A player's news item holds only an id and a title.
     */
    class News(val id: Long = 0, val title: String = "")
}
