/*
 * Only onSearchClicked and onFavouriteSelected must be implemented; the others have empty
 * defaults, and onSearchClosed comes with and without the selection.
 */
package com.ixdemex.mobiscore.ui.favourites.view

import com.ixdemex.mobiscore.data.models.Favourites.Favourite

/** What a favourites list screen is told about its search field and chosen favourites. */
interface FavouritesListener {
    fun onSearchClicked()

    fun onSearchClosed() {}

    fun onSearchClosed(selectedFavourites: List<Int>) {}

    fun selectedFavourites(selectedFavourites: List<Int>) {}

    fun onFavouriteSelected(increment: Boolean, item: Favourite, type: String)
}
