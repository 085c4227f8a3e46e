/*
 * loadTeam and loadData fetch the team and the compared team by id string. Their answers land on
 * the main thread in details, favourite, compareTeam or error, which the pages observe. teamId and
 * compareId must be set before loading, since each call reads them when it starts. refresh runs
 * both calls again. The favourite state lives in the repository and is read or toggled
 * synchronously.
 */
package com.ixdemex.mobiscore.ui.team

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.data.models.Team.TeamDetails
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.data.repository.FavouritesRepository
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers

/** The team screen's team, the data of its pages, the team it is compared with and its favourite state. */
class TeamVM(private val api: ApiService, private val repository: FavouritesRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    /** The team's load under way; a new one replaces it, so an earlier team's answer can't reach the screen. */
    private val teamLoad = SerialDisposable().also { disposables.add(it) }

    /**
     * -1 until set; loadTeam sends it as a decimal string.
     */
    var teamId = -1L
    /** The team the compare page sets against this one, as a link gave it; "" for none. */
    var compareId = ""
    /** True until the team has arrived; meanwhile the header does not collapse. */
    var firstLoad = false

    /** The team's header: name, logo, name in English. */
    val favourite = MutableLiveData<Favourite>()
    val favouriteState = MutableLiveData<Boolean>()
    val details = MutableLiveData<TeamDetails>()
    val compareTeam = MutableLiveData<TeamDetails>()
    val transitionEnabled = MutableLiveData<Boolean>()
    val refreshing = MutableLiveData<Boolean>()
    /** A video's url and VideoKt type, to be played full screen. */
    val videoToPlay = MutableLiveData<Pair<String, Int>>()
    val error = MutableLiveData<String>()

    /** The team and the data of its pages. */
    fun loadTeam() {
        teamLoad.set(api.getTeam(teamId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { refreshing.value = false }
            .subscribe({
                // Cleared so that a later loadInitialData no longer disables the header
                // transition.
                firstLoad = false
                // error goes back to null before details changes, so the pages see a cleared
                // error, which TeamPage ignores.
                error.value = null
                details.value = it
                favourite.value = it.team
                transitionEnabled.value = true
            }, { error.value = ApiClient.errorMessage(it, "") }))
    }

    /** The stored favourite state; on the first load the header stays open until the team arrives. */
    fun loadInitialData() {
        favouriteState.value = isFavourite(teamId)
        if (firstLoad) transitionEnabled.value = false
    }

    /** The team to compare with, when one is set. */
    fun loadData() {
        // An empty compareId skips the call and leaves compareTeam as it was.
        if (compareId.isEmpty()) return
        disposables.add(api.getTeam(compareId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ compareTeam.value = it }, { error.value = ApiClient.errorMessage(it, "") }))
    }

    fun refresh() {
        // Goes true before both calls start and is set false only by the team's call.
        refreshing.value = true
        loadTeam()
        loadData()
    }

    /**
     * Takes any team id, not just teamId.
     */
    fun isFavourite(teamId: Long): Boolean = repository.isFavourite(FavouriteType.TEAM.value, teamId)

    /** Follows the team, or unfollows it, as every favourite is saved. */
    fun toggleFavourite() {
        // The value toggle returns is stored as the new state, so the star shows what the
        // repository saved.
        favouriteState.value = repository.toggle(FavouriteType.TEAM.value, teamId)
    }

    fun playVideo(video: TeamDetails.Video) {
        videoToPlay.value = Pair(video.url, video.type)
    }

    override fun onCleared() {
        disposables.clear()
    }
}
