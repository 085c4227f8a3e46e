/*
 * Both toggles ask FavouritesRepository to flip the stored state and post its answer, set with
 * value and so on the main thread.
 */
package com.ixdemex.mobiscore.ui.league

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.data.repository.FavouritesRepository
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType

/** Follows and unfollows leagues and teams; each change is sent as (followed now, id). */
class LeagueVM(private val repository: FavouritesRepository) : ViewModel() {
    val leagueFavouriteChanged = MutableLiveData<Pair<Boolean, Long>>()
    val teamFavouriteChanged = MutableLiveData<Pair<Boolean, Long>>()

    fun toggleLeagueFavourite(id: Long) {
        // If league 12 was not followed, this posts Pair(true, 12); the next toggle posts
        // Pair(false, 12).
        leagueFavouriteChanged.value = Pair(repository.toggle(FavouriteType.LEAGUE.value, id), id)
    }

    fun toggleTeamFavourite(id: Long) {
        teamFavouriteChanged.value = Pair(repository.toggle(FavouriteType.TEAM.value, id), id)
    }
}
