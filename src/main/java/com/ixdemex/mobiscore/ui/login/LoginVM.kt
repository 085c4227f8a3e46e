/*
 * Both sign-in methods build a request body and share signIn, which chains the favourites request
 * after a successful sign-in and reports one result. The chain runs on the io scheduler and
 * answers on the main thread, through the nullable callback or through snackbarMessage.
 */
package com.ixdemex.mobiscore.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.User
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.ui.login.view.LoginCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/** Signs the user in with email and password or a social account, then fetches the user's favourites. */
class LoginVM(private val api: ApiService, private val prefs: LocalDataManager) : ViewModel() {
    /**
     * Results are dropped while this is null.
     */
    private var callback: LoginCallback? = null
    private val disposables = CompositeDisposable()

    /** Set by the snackbar's retry action; the screen then signs in again. */
    val retry = MutableLiveData<Boolean>()

    /** A sign-in that failed on the way to the server (not refused by it), shown with a retry action. */
    val snackbarMessage = MutableLiveData<String>()

    fun setCallback(callback: LoginCallback) {
        this.callback = callback
    }

    /**
     * Sends the two values as a map under "email" and "password".
     */
    fun login(email: String, password: String) = signIn(api.login(mapOf("email" to email, "password" to password)))

    fun socialLogin(provider: String, token: String, secret: String) =
            signIn(api.socialLogin(mapOf("provider" to provider, "token" to token, "secret" to secret)))

    /** Stores the signed-in user and token, then hands the user's favourites on the server to the screen. */
    private fun signIn(call: Single<User>) {
        // Runs before the favourites request, so the user and token stay stored even if that
        // request then fails.
        disposables.add(call.flatMap { user ->
            prefs.setUser(user)
            prefs.setAuthToken(user.token)
            api.getUserFavourites()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ favourites ->
                    val isEmpty = favourites.leagues.isEmpty() && favourites.teams.isEmpty() && favourites.players.isEmpty()
                    // isEmpty is true only when leagues, teams and players are all empty; a single
                    // team makes it false.
                    callback?.onFavouritesRetrieved(isEmpty, favourites)
                }, { error ->
                    val message = ApiClient.errorMessage(error, App.getAppContext().getString(R.string.something_went_wrong))
                    // An HttpException from either request, sign-in or favourites, goes to
                    // onError; every other failure goes to the snackbar.
                    if (error is HttpException) callback?.onError(message) else snackbarMessage.value = message
                }))
    }

    override fun onCleared() = disposables.clear()
}
