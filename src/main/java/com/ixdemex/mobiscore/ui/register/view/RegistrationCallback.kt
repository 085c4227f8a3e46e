/*
 * AuthViewModel calls exactly one of these, on the main thread, when each sign-up ends.
 */
package com.ixdemex.mobiscore.ui.register.view

/** How AuthViewModel reports a sign-up: the user is signed in, or the server's refusal. */
interface RegistrationCallback {
    fun onRegistrationSuccess()

    fun onError(error: String)
}
