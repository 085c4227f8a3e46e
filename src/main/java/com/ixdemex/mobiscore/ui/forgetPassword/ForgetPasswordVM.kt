/*
 * Both requests share send, which runs the call on the io scheduler, returns to the main thread
 * and reports through the nullable callbacks.
 */
package com.ixdemex.mobiscore.ui.forgetPassword

import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.remote.ApiService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Asks the server to send a password-reset code to an email address, then sets a new password with it. */
class ForgetPasswordVM(private val api: ApiService) : ViewModel() {
    /**
     * Results that arrive while this is null are dropped.
     */
    private var callbacks: ForgetPasswordCallbacks? = null
    private val disposables = CompositeDisposable()

    fun setCallbacks(callbacks: ForgetPasswordCallbacks) {
        this.callbacks = callbacks
    }

    /**
     * The body is a one-entry map under "email"; a success calls onEmailVerified.
     */
    fun sendResetCode(email: String) =
            send(api.forgotPassword(mapOf("email" to email))) { callbacks?.onEmailVerified(it) }

    /**
     * Needs the same email together with the code sent in the first step.
     */
    fun resetPassword(email: String, code: String, password: String) =
            send(api.resetPassword(mapOf("email" to email, "code" to code, "password" to password))) { callbacks?.onPasswordReset(it) }

    /** Hands the server's message to onDone, or its refusal to onError. */
    private fun send(call: Single<Map<String, String>>, onDone: (String) -> Unit) {
        // The answer's "message" entry, or an empty string when it is missing, goes to onDone;
        // every failure goes to onError.
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ answer ->
                    onDone(answer["message"].orEmpty())
                }, { error ->
                    callbacks?.onError(ApiClient.errorMessage(error, App.getAppContext().getString(R.string.something_went_wrong)))
                }))
    }

    /**
     * Disposes pending requests so no callback fires after the ViewModel is cleared.
     */
    override fun onCleared() = disposables.clear()
}
