/*
 * Backs the favourites screens with two flows that share one CompositeDisposable. Saving sends the
 * id map to the server, keeps the returned items on the device and hides the progress through the
 * callback; a failure goes to snackbarMessage, and setting retry to true sends the last map again.
 * Loading, by search or by ids, goes through load, which picks the list of the asked type, marks
 * each item from the device's stored favourites and posts it to the matching LiveData. LiveData
 * values are set with value, so the public methods are called from the main thread.
 */
package com.ixdemex.mobiscore.ui.favourites

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.data.models.Favourites.UserFavourites
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.ui.favourites.fragments.view.FavouritesCallback
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Lists leagues, teams and players (a search's matches, or the items of given ids) with the
 * device's favourite flags, and saves the signed-in user's favourites to the server and the device.
 */
class FavouritesVM(private val api: ApiService, private val prefs: LocalDataManager) : ViewModel() {
    /**
     * Progress calls are skipped while this is null, that is, until setCallback runs.
     */
    private var callback: FavouritesCallback? = null
    private val disposables = CompositeDisposable()
    /**
     * The map of the latest saveFavourites call, kept so that retry can send it again.
     */
    private var lastSaved: Map<String, List<Long>> = emptyMap()

    /** Set by the snackbar's retry action; the last save is tried again. */
    val retry = MutableLiveData<Boolean>()
    val snackbarMessage = MutableLiveData<String>()
    /**
     * Only a true value triggers a save, and a retried save always shows the progress state.
     */
    private val retryObserver = Observer<Boolean> { if (it == true) saveFavourites(lastSaved, true) }

    /** A search's matches; true: a fresh result set. */
    val searchResultsLiveData = MutableLiveData<Pair<List<Favourite>, Boolean>>()
    val loadingLiveData = MutableLiveData<Boolean>()

    /** A failed load: the message's string resource, and 0. */
    val errorLiveData = MutableLiveData<Pair<Int, Int>>()
    val leaguesLiveData = MutableLiveData<List<Favourite>>()
    val teamsLiveData = MutableLiveData<List<Favourite>>()
    val playersLiveData = MutableLiveData<List<Favourite>>()

    init {
        // observeForever is used because a ViewModel has no lifecycle owner; onCleared removes the
        // observer again.
        retry.observeForever(retryObserver)
    }

    fun setCallback(callback: FavouritesCallback) {
        this.callback = callback
    }

    /**
     * Replaces the signed-in user's favourites on the server with these ids (keyed by FavouriteType
     * value) and keeps what the server saved on the device; showProgress shows the setting-up state.
     */
    fun saveFavourites(favTypeWithIds: Map<String, List<Long>>, showProgress: Boolean) {
        // Stored before the request, so a retry after a failure resends exactly this map.
        lastSaved = favTypeWithIds
        if (showProgress) callback?.showSettingUpPrefs(true)
        // On success the three returned lists go to the device as one list with every item marked
        // favourite; for example 2 leagues, 1 team and no players give 3 items.
        disposables.add(api.saveUserFavourites(favTypeWithIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ saved ->
                    prefs.setFavourites((saved.leagues + saved.teams + saved.players).onEach { it.isFavourite = true })
                    callback?.showSettingUpPrefs(false)
                }, { error ->
                    snackbarMessage.value = ApiClient.errorMessage(error, App.getAppContext().getString(R.string.something_went_wrong))
                }))
    }

    /** The matches of one type (a FavouriteType value) for the query. */
    fun search(query: String, type: String) = load(api.search(query, type), type) { searchResultsLiveData.value = Pair(it, true) }

    /**
     * The ids go comma-joined into the league slot with the other two slots empty, so [3, 17]
     * becomes "3,17"; an empty list sends an empty string.
     */
    fun loadLeagues(ids: List<Long>) =
            load(api.getLists(ids.joinToString(","), "", ""), FavouriteType.LEAGUE.value) { leaguesLiveData.value = it }

    fun loadTeams(ids: List<Long>) =
            load(api.getLists("", ids.joinToString(","), ""), FavouriteType.TEAM.value) { teamsLiveData.value = it }

    fun loadPlayers(ids: List<Long>) =
            load(api.getLists("", "", ids.joinToString(",")), FavouriteType.PLAYER.value) { playersLiveData.value = it }

    /** Loads the lists, keeps those of the type, flags the ones followed on this device and shows them. */
    private fun load(call: Single<UserFavourites>, type: String, show: (List<Favourite>) -> Unit) {
        loadingLiveData.value = true
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ lists ->
                    loadingLiveData.value = false
                    // Picks the list of the asked type; an unknown type shows an empty list.
                    val items = when (type) {
                        FavouriteType.LEAGUE.value -> lists.leagues
                        FavouriteType.TEAM.value -> lists.teams
                        FavouriteType.PLAYER.value -> lists.players
                        else -> emptyList<Favourite>()
                    }
                    val followed = prefs.getFavourites()
                    // An item counts as followed only when both id and type match, so a followed
                    // team 7 does not flag league 7.
                    items.forEach { item -> item.isFavourite = followed.any { it.id == item.id && it.type == type } }
                    show(items)
                }, {
                    loadingLiveData.value = false
                    // The second value is always 0 here.
                    errorLiveData.value = Pair(R.string.something_went_wrong, 0)
                }))
    }

    override fun onCleared() {
        retry.removeObserver(retryObserver)
        // Disposing pending requests keeps their results from reaching LiveData or the callback
        // after the ViewModel is gone.
        disposables.clear()
    }

    /**
     * Through KoinComponent, each read of favourites fetches the LocalDataManager from Koin, so it
     * works without a FavouritesVM instance.
     */
    companion object : KoinComponent {
        /** The favourites chosen on this device, before or without signing in. */
        val favourites: MutableList<Favourite>
            get() = get<LocalDataManager>().getFavourites()
    }
}
