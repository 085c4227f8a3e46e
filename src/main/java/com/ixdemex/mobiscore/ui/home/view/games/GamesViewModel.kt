/*
 * Exposes games, loading and error as read-only LiveData, and refreshGames fills them from one
 * request while keeping the answer's settings.
 */
package com.ixdemex.mobiscore.ui.home.view.games

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Games.Games
import com.ixdemex.mobiscore.data.remote.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/** Loads the mini games as soon as the screen asks for it, and again on refresh. */
class GamesViewModel(private val api: ApiService) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val games = MutableLiveData<List<Games.Game>>()
    /** The message to show (a string resource) and the server's status, 0 when it was not reached. */
    private val error = MutableLiveData<Pair<Int, Int>>()
    private val loading = MutableLiveData<Boolean>()
    var settings = Games.Settings()
        private set

    init {
        // The first request starts when the ViewModel is built.
        refreshGames()
    }

    fun getGames(): LiveData<List<Games.Game>> = games

    fun getError(): LiveData<Pair<Int, Int>> = error

    fun getLoading(): LiveData<Boolean> = loading

    fun refreshGames() {
        // Cleared by doFinally, which runs after success, failure or disposal alike.
        loading.value = true
        disposables.add(api.getGames()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loading.value = false }
            .subscribe({
                // settings changes only on success; a failure keeps the last ones.
                settings = it.settings
                games.value = it.games
            }, {
                // A server answer of 404 gives Pair(something_went_wrong, 404); a failure with no
                // HTTP status, such as no connection, gives 0.
                error.value = Pair(R.string.something_went_wrong, (it as? HttpException)?.code() ?: 0)
            }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
