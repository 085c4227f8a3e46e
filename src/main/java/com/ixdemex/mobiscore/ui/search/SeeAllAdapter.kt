/*
 * Lists every league, team or player of the one type that SearchAdapter's see-all opened, reusing
 * FavouriteHolder for each row. updateItems swaps the list and type without notifying, so the
 * screen must refresh the adapter after calling it. Clicks reach the listeners through lambdas
 * that read them at tap time.
 */
package com.ixdemex.mobiscore.ui.search

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixdemex.mobiscore.data.models.Favourites.Favourite

/** The leagues, teams or players of one type (a FavouriteType value) as favourite rows. */
class SeeAllAdapter : RecyclerView.Adapter<FavouriteHolder>() {
    /**
     * The list passed in is kept as it is, so an isFavourite changed in it shows on that row's
     * next bind.
     */
    var items: MutableList<Favourite> = mutableListOf()
    var type = ""
    private var itemListener: (View) -> Unit = {}
    private var favouriteListener: (Int) -> Unit = {}

    fun updateItems(items: MutableList<Favourite>, type: String) {
        this.items = items
        this.type = type
    }

    fun setItemClickListener(listener: (View) -> Unit) {
        itemListener = listener
    }

    /** Gets the position of the row whose star was tapped. */
    fun setFavouriteClickListener(listener: (Int) -> Unit) {
        favouriteListener = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FavouriteHolder(parent, { itemListener(it) }, { favouriteListener(it) })

    override fun onBindViewHolder(holder: FavouriteHolder, position: Int) = holder.bind(items[position])
}
