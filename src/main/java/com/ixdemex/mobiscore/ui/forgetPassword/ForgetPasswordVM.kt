package com.ixdemex.mobiscore.ui.forgetPassword

import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.remote.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Asks the server to send a password-reset code to an email address, then sets a new password with it. */
class ForgetPasswordVM(private val api: ApiService) : ViewModel() {
    private var callbacks: ForgetPasswordCallbacks? = null
    private val disposables = CompositeDisposable()

    fun setCallbacks(callbacks: ForgetPasswordCallbacks) {
        this.callbacks = callbacks
    }

    fun sendResetCode(email: String) {
        disposables.add(api.forgotPassword(mapOf("email" to email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ answer ->
                    callbacks?.onEmailVerified(answer["message"].orEmpty())
                }, { error ->
                    callbacks?.onError(ApiClient.errorMessage(error, App.getAppContext().getString(R.string.something_went_wrong)))
                }))
    }

    fun resetPassword(email: String, code: String, password: String) {
        disposables.add(api.resetPassword(mapOf("email" to email, "code" to code, "password" to password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ answer ->
                    callbacks?.onPasswordReset(answer["message"].orEmpty())
                }, { error ->
                    callbacks?.onError(ApiClient.errorMessage(error, App.getAppContext().getString(R.string.something_went_wrong)))
                }))
    }

    override fun onCleared() = disposables.clear()
}
