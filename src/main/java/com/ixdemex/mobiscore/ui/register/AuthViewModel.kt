/*
 * register and socialLogin each build the request body as a string map and pass the resulting call
 * to signUp. signUp flags registrationState while the call runs. On success it stores the user and
 * their token through LocalDataManager, and it reports either outcome through the
 * RegistrationCallback. setCallback has to come before a sign-up ends, or the outcome is not
 * reported. syncFavourites reads the favourites kept on the device, groups their ids by
 * FavouriteType value and sends them to the account.
 */
package com.ixdemex.mobiscore.ui.register

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.User
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType
import com.ixdemex.mobiscore.ui.register.view.RegistrationCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Signs a new user up with email and password or a social account, and sends the device's favourites to the account. */
class AuthViewModel(private val api: ApiService, private val prefs: LocalDataManager) : ViewModel() {
    private var callback: RegistrationCallback? = null
    private val disposables = CompositeDisposable()

    /** A new value signs up again, as the sign-up button does. */
    val signUpTrigger = MutableLiveData<Boolean>()

    /** Whether a sign-up is on its way to the server. */
    val registrationState = MutableLiveData<Boolean>()

    fun setCallback(callback: RegistrationCallback) {
        this.callback = callback
    }

    fun register(name: String, email: String, password: String) =
            signUp(api.register(mapOf("name" to name, "email" to email, "password" to password)))

    fun socialLogin(provider: String, token: String, secret: String) =
            signUp(api.socialLogin(mapOf("provider" to provider, "token" to token, "secret" to secret)))

    /** Stores the signed-in user and token, or hands the server's refusal to the screen. */
    private fun signUp(call: Single<User>) {
        // Set before subscribing, so the screen shows progress from the moment the request is
        // made. Both outcomes set it back to false.
        registrationState.value = true
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    registrationState.value = false
                    // The user is saved before the token, and both before the callback runs, so
                    // whatever the callback opens can already read the session.
                    prefs.setUser(user)
                    prefs.setAuthToken(user.token)
                    callback?.onRegistrationSuccess()
                }, { error ->
                    registrationState.value = false
                    // The localized fallback text goes to errorMessage together with the error,
                    // and the resulting string goes to the screen.
                    callback?.onError(ApiClient.errorMessage(error, App.getAppContext().getString(R.string.something_went_wrong)))
                }))
    }

    /** Saves the favourites chosen on this device to the signed-in account; the screen has gone on by then. */
    fun syncFavourites() {
        val favourites = prefs.getFavourites()
        // associate makes one entry per FavouriteType even when that type has nothing saved. For
        // example, with leagues 3 and 7 and nothing else, LEAGUE's value maps to [3, 7] and the
        // other types map to empty lists.
        val favTypeWithIds = FavouriteType.values().associate { type ->
            type.value to favourites.filter { it.type == type.value }.map { it.id }
        }
        // Both results are ignored, and the call is not added to disposables, so clearing the view
        // model does not stop it.
        api.saveUserFavourites(favTypeWithIds).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    override fun onCleared() = disposables.clear()
}
