/*
 * Bundles a team and the lists behind each tab of its screen, each list empty by default. stats
 * picks the team's own row out of standings by id.
 */
package com.ixdemex.mobiscore.data.models.Team

import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.data.models.Match.Match

/** A team with the data of each tab of its screen. */
data class TeamDetails(
        val team: Favourite = Favourite(),
        val matches: List<Match> = emptyList(),
        val news: List<News> = emptyList(),
        /** The table of the team's league. */
        val standings: List<Standing> = emptyList(),
        val videos: List<Video> = emptyList(),
        val players: List<Player> = emptyList()
) {
    data class News(val title: String = "", val date: String = "")

    /**
     * One league table row, with every count defaulting to 0. When the team has no row in
     * standings, stats returns exactly this with only teamId and name filled in.
     */
    data class Standing(
            val position: Int = 0,
            val teamId: Long = 0,
            val name: String = "",
            val played: Int = 0,
            val won: Int = 0,
            val drawn: Int = 0,
            val lost: Int = 0,
            val goalsFor: Int = 0,
            val goalsAgainst: Int = 0,
            val points: Int = 0
    )

    /** type is one of the VideoKt VIDEO_TYPE_* codes. */
    data class Video(val title: String = "", val url: String = "", val type: Int = 0)

    data class Player(val id: Long = 0, val name: String = "", val position: String = "")

    /** The team's own row of its league table. */
    fun stats() = standings.firstOrNull { it.teamId == team.id } ?: Standing(teamId = team.id, name = team.name.orEmpty())
}
