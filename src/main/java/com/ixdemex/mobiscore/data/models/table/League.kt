/*
 * Describes a league; the JSON key has_standings maps to hasStandings, which defaults to false.
 */
package com.ixdemex.mobiscore.data.models.table

import com.google.gson.annotations.SerializedName

data class League(
        val id: Long = 0,
        val name: String = "",
        val logo: String = "",
        @SerializedName("has_standings")
        val hasStandings: Boolean = false
)
