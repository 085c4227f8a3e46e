/*
 * Holds suggested league, team, match and player ids read from JSON by Gson.
 */
package com.ixdemex.mobiscore.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can build an instance through the no-arg constructor and
 * absent keys stay empty lists.
 */
data class Suggestions(

        @SerializedName("league_ids")
        var leagueIds: List<Any> = emptyList(),
        @SerializedName("team_ids")
        var teamIds: List<Any> = emptyList(),
        @SerializedName("match_ids")
        var matchIds: List<Int> = emptyList(),
        @SerializedName("player_ids")
        var playerIds: List<Any> = emptyList()
)
