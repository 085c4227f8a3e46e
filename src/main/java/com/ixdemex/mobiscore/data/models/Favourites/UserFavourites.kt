package com.ixdemex.mobiscore.data.models.Favourites

/** Leagues, teams and players, one list per type: a user's favourites on the server, or a search's matches. */
data class UserFavourites(
        val leagues: MutableList<Favourite> = mutableListOf(),
        val teams: MutableList<Favourite> = mutableListOf(),
        val players: MutableList<Favourite> = mutableListOf()
)
