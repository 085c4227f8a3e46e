/*
 * The screen implements it and registers it with LoginVM.setCallback; LoginVM calls both methods
 * on the main thread.
 */
package com.ixdemex.mobiscore.ui.login.view

import com.ixdemex.mobiscore.data.models.Favourites.UserFavourites

/** How LoginVM reports a sign-in: the signed-in user's favourites, or the server's refusal. */
interface LoginCallback {
    fun onFavouritesRetrieved(isEmpty: Boolean, userFavourites: UserFavourites)

    fun onError(error: String)
}
