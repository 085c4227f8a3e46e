/*
 * Holds the player screen's state as LiveData. setPlayerId stores the id, and setting
 * refreshLiveData to true (refresh does this) runs load. load fetches the player on an IO thread
 * and, on the main thread, posts the player, whether it is followed and the header state, or an
 * error message. togglePlayerFavourite writes through the repository and reports the new state
 * twice: for the header when it is the shown player, and as an (followed, id) pair for any player
 * toggled from the pages. setPlayerId must come before the first refresh, since load reads
 * playerId when it starts.
 */
package com.ixdemex.mobiscore.ui.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.player.Player
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.data.repository.FavouritesRepository
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers

/** Loads a player for his screen and its pages, follows and unfollows players, and picks the video to play. */
class PlayerVM(private val api: ApiService, val repository: FavouritesRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    /** The load under way; a new one replaces it, so an earlier player's answer can't reach the screen. */
    private val playerLoad = SerialDisposable().also { disposables.add(it) }
    /**
     * Read by load when a request starts, so changing it does not affect a load already under way.
     */
    private var playerId = 0L

    /** The loaded player. */
    val favouriteLiveData = MutableLiveData<Player>()
    /** Whether the shown player is followed. */
    val favouriteStateLiveData = MutableLiveData<Boolean>()
    /** (followed now, id) after a toggle. */
    val playerFavouriteChanged = MutableLiveData<Pair<Boolean, Long>>()
    /** The video to play full screen: (url, VideoKt type). */
    val videoToPlayLiveData = MutableLiveData<Pair<String, Int>>()
    /** The header collapses only once the player has loaded. */
    val sceneEnabledLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<String>()

    /** Set to true (by refresh or the error snackbar's retry) to load the player again. */
    val refreshLiveData = object : MutableLiveData<Boolean>() {
        // Every set reaches the observers, even false or a repeated true; only true starts a load.
        // setValue requires the main thread, so the load also starts from there.
        override fun setValue(value: Boolean?) {
            super.setValue(value)
            if (value == true) load()
        }
    }

    fun getPlayerIdValue() = playerId

    fun setPlayerId(id: Long) {
        playerId = id
    }

    fun refresh() {
        refreshLiveData.value = true
    }

    private fun load() {
        // SerialDisposable.set disposes the previous subscription. Two quick refreshes therefore
        // keep only the second request's answer.
        playerLoad.set(api.getPlayer(playerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ player ->
                    favouriteLiveData.value = player
                    // The followed flag is read from the repository for the id the server
                    // returned, at the moment the answer arrives.
                    favouriteStateLiveData.value = repository.isFavouritePlayer(player.id)
                    sceneEnabledLiveData.value = true
                }, { error ->
                    sceneEnabledLiveData.value = false
                    errorLiveData.value = ApiClient.errorMessage(error, App.getAppContext().getString(R.string.something_went_wrong))
                }))
    }

    fun togglePlayerFavourite(id: Long) {
        val followed = repository.toggle(FavouriteType.PLAYER.value, id)
        // A player toggled from another list has a different id. It leaves the header's star alone
        // but is still announced through playerFavouriteChanged.
        if (id == playerId) favouriteStateLiveData.value = followed
        playerFavouriteChanged.value = Pair(followed, id)
    }

    fun playVideo(url: String, type: Int) {
        videoToPlayLiveData.value = Pair(url, type)
    }

    override fun onCleared() {
        // playerLoad was added to the composite, so clearing it also disposes a load in flight,
        // and no answer arrives after the view model is gone.
        disposables.clear()
    }
}
