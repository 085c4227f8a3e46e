/*
 * search and searchRecent both go through load. load runs the call on an IO thread, cuts each of
 * the three lists to the limit and turns them into rows on the main thread. rows stamps each
 * Favourite's isFavourite from the repository as it adds it, so the stars match the saved state at
 * load time. The recent ids are kept in LocalDataManager per favourite type: the screen reads them
 * to call searchRecent and saves newly opened ids through saveRecent.
 */
package com.ixdemex.mobiscore.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.data.models.Favourites.UserFavourites
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.data.repository.FavouritesRepository
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType
import com.ixdemex.mobiscore.ui.favourites.view.FavouritesListener
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * Searches leagues, teams and players, or lists the recently opened ones, as rows for SearchAdapter:
 * each non-empty section is its title (a string resource) followed by Pair(item, section) rows,
 * section 0 league, 1 team, 2 player. Keeps the recent ids.
 */
class SearchViewModel(
        private val api: ApiService,
        private val prefs: LocalDataManager,
        private val repository: FavouritesRepository
) : ViewModel() {
    private val disposables = CompositeDisposable()
    private var listener: FavouritesListener? = null

    val searchResults = MutableLiveData<List<Any>>()
    val loading = MutableLiveData<Boolean>()
    /** A failed load: the message's string resource and the HTTP status (0 without an answer). */
    val errorMessage = MutableLiveData<Pair<Int, Int>>()

    fun attachListener(listener: FavouritesListener) {
        this.listener = listener
    }

    /** An empty query gives the popular ones; type (a FavouriteType value, "" all) keeps one kind; a numeric limit caps each section. */
    fun search(query: String, type: String, limit: String) = load(api.search(query, type), limit.toIntOrNull() ?: Int.MAX_VALUE)

    /**
     * Each list goes as one comma-separated string: [3, 7] becomes 3,7 and an empty list becomes
     * an empty string. No limit is applied to the answer.
     */
    fun searchRecent(leagueIds: List<Long>, teamIds: List<Long>, playerIds: List<Long>) =
            load(api.getLists(leagueIds.joinToString(","), teamIds.joinToString(","), playerIds.joinToString(",")), Int.MAX_VALUE)

    private fun load(call: Single<UserFavourites>, limit: Int) {
        loading.value = true
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ lists ->
                    loading.value = false
                    // take keeps at most limit items, and all of them for Int.MAX_VALUE; a limit
                    // of 3 with five teams shows three. The order leagues, teams, players fixes
                    // the section index that rows and TITLES rely on.
                    searchResults.value = rows(listOf(lists.leagues, lists.teams, lists.players).map { it.take(limit) })
                }, { error ->
                    loading.value = false
                    // Only an HttpException carries a status; a network or parsing failure gives
                    // 0. The message resource is always the same.
                    errorMessage.value = Pair(R.string.something_went_wrong, (error as? HttpException)?.code() ?: 0)
                }))
    }

    /**
     * Example: leagues [A], no teams and players [P, Q] give [leagues title, (A, 0), players
     * title, (P, 2), (Q, 2)]. Section indexes line up with TITLES and with FavouriteType.values(),
     * so those constants have to come in the order league, team, player.
     */
    private fun rows(sections: List<List<Favourite>>): List<Any> {
        val rows = mutableListOf<Any>()
        sections.forEachIndexed { section, items ->
            if (items.isEmpty()) return@forEachIndexed
            rows.add(TITLES[section])
            items.forEach {
                // The flag is set on the Favourite object itself, and FavouriteHolder.bind reads
                // it to pick the star.
                it.isFavourite = repository.isFavourite(FavouriteType.values()[section].value, it.id)
                rows.add(Pair(it, section))
            }
        }
        return rows
    }

    fun loadRecentLeagueIds() = prefs.getRecentIds(FavouriteType.LEAGUE.value)
    fun loadRecentTeamIds() = prefs.getRecentIds(FavouriteType.TEAM.value)
    fun loadRecentPlayerIds() = prefs.getRecentIds(FavouriteType.PLAYER.value)

    /**
     * With [5, 2] stored and ids [2, 9] opened in that order, saveRecent stores [9, 2, 5].
     * reversed gives [9, 2], the old ids follow, and distinct keeps only the first 2.
     */
    fun saveRecentLeagueIds(ids: List<Long>) = saveRecent(FavouriteType.LEAGUE.value, ids)
    fun saveRecentTeamIds(ids: List<Long>) = saveRecent(FavouriteType.TEAM.value, ids)
    fun saveRecentPlayerIds(ids: List<Long>) = saveRecent(FavouriteType.PLAYER.value, ids)

    /** The ids opened last come first, before those saved on earlier visits. */
    private fun saveRecent(type: String, ids: List<Long>) = prefs.setRecentIds(type, (ids.reversed() + prefs.getRecentIds(type)).distinct())

    override fun onCleared() {
        disposables.clear()
    }

    companion object {
        val TITLES = listOf(R.string.leagues, R.string.teams, R.string.players)
    }
}
