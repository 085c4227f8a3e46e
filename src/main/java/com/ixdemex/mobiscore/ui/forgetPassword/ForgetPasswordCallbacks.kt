/*
 * The screen implements it and registers it with ForgetPasswordVM.setCallbacks before sending
 * requests.
 */
package com.ixdemex.mobiscore.ui.forgetPassword

/** How ForgetPasswordVM reports a reset request: the server's answer, or its refusal. */
interface ForgetPasswordCallbacks {
    fun onEmailVerified(message: String)

    fun onPasswordReset(message: String)

    fun onError(error: String)
}
