/*
 * Describes one match, and only status decides whether it counts as live.
 */
package com.ixdemex.mobiscore.data.models.Match

import com.ixdemex.mobiscore.data.models.table.League

/** A match of a day or of a team: its league, its two sides, its day (yyyy-MM-dd), time and state. */
data class Match(
        val id: Long = 0,
        val league: League = League(),
        val home: Side = Side(),
        val away: Side = Side(),
        val date: String = "",
        val time: String = "",
        /** "scheduled", "live" or "finished". */
        val status: String = ""
) {
    /** A team in a match; goals stay null until the match starts. */
    data class Side(val id: Long = 0, val name: String = "", val goals: Int? = null)

    /**
     * An exact, case-sensitive comparison with "live"; any other status, including an empty one,
     * is not live.
     */
    fun isLive() = status == "live"
}
