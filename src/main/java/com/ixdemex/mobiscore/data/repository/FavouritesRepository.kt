/*
 * Keeps followed items in the preferences and, for a signed-in user, mirrors the full set to the
 * server.
 */
package com.ixdemex.mobiscore.data.repository

import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType
import io.reactivex.schedulers.Schedulers

/** The leagues, teams and players followed on this device; a signed-in user's are saved on the server too. */
class FavouritesRepository(private val api: ApiService, private val prefs: LocalDataManager) {

    fun isFavourite(type: String, id: Long) = prefs.getFavourites().any { it.id == id && it.type == type }

    fun isFavouritePlayer(id: Long) = isFavourite(FavouriteType.PLAYER.value, id)

    /** Follows the item, or unfollows it when followed; returns whether it is followed now. */
    fun toggle(type: String, id: Long): Boolean {
        val favourites = prefs.getFavourites()
        val favourite = Favourite(id = id, type = type, isFavourite = true)
        // remove compares by type and id through Favourite.equals, so a stored entry that carries
        // a name or logo is still found. A successful remove means the item was followed and is
        // now unfollowed.
        val followed = !favourites.remove(favourite)
        if (followed) favourites.add(favourite)
        prefs.setFavourites(favourites)
        if (prefs.isLoggedIn()) {
            // Sends the whole list on every toggle, as each FavouriteType value mapped to its ids,
            // with empty lists included. The reply and any error are dropped, and toggle returns
            // before the call finishes.
            api.saveUserFavourites(FavouriteType.values().associate { t -> t.value to favourites.filter { it.type == t.value }.map { it.id } })
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, {})
        }
        return followed
    }
}
