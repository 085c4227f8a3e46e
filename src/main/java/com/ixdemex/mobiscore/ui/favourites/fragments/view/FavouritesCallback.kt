/*
 * The screen implements it and registers it through FavouritesVM.setCallback.
 */
package com.ixdemex.mobiscore.ui.favourites.fragments.view

/** How FavouritesVM reports saving favourites: progress while saving, or the server's refusal. */
interface FavouritesCallback {
    fun showSettingUpPrefs(show: Boolean)

    fun onError(error: String)
}
