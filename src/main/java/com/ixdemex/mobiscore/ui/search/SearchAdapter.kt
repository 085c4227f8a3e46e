/*
 * Shows SearchViewModel's mixed list, where a header is an Int string resource and a result is a
 * Pair whose first is a Favourite. getItemViewType tells them apart by type (1 for a Pair, 0 for
 * anything else). onCreateViewHolder and onBindViewHolder then inflate and fill either a header
 * view or a FavouriteHolder. Holders call the click listeners through lambdas that read the field
 * at tap time, so a listener set after the holders exist still receives taps.
 */
package com.ixdemex.mobiscore.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Favourites.Favourite

/** Search rows: a section title (string resource) with its "see all", or a Pair(item, section) row. */
class SearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The property has a plain setter, so a new list shows only after the caller notifies the
     * adapter.
     */
    var items: List<Any>? = null
    private var seeAllListener: (View) -> Unit = {}
    private var favouriteListener: (Int) -> Unit = {}
    private var itemListener: (View) -> Unit = {}

    /** Gets the title row; the section is that of the row after it. */
    fun setOnSeeAllClickListener(listener: (View) -> Unit) {
        seeAllListener = listener
    }

    /** Gets the position of the row whose star was tapped. */
    fun setOnFavouriteClickListener(listener: (Int) -> Unit) {
        favouriteListener = listener
    }

    fun setOnItemClickListener(listener: (View) -> Unit) {
        itemListener = listener
    }

    override fun getItemCount() = items?.size ?: 0

    /**
     * Any item that is not a Pair, such as a title's Int, counts as a header.
     */
    override fun getItemViewType(position: Int) = if (items!![position] is Pair<*, *>) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 1) FavouriteHolder(parent, { itemListener(it) }, { favouriteListener(it) })
            else object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_header, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items!![position]
        if (holder is FavouriteHolder) {
            // Only the Favourite is used here; the pair's section index is not read.
            holder.bind((item as Pair<*, *>).first as Favourite)
        } else {
            // setText(Int) takes the item as a string resource id, which is what SearchViewModel
            // places before each section.
            holder.itemView.findViewById<TextView>(R.id.section_tv).setText(item as Int)
            // A new listener is set on every bind, replacing the one left from the row this holder
            // showed before.
            holder.itemView.findViewById<View>(R.id.see_all_tv).setOnClickListener { seeAllListener(holder.itemView) }
        }
    }
}

/** A league, team or player row: logo, name and the favourite star. */
class FavouriteHolder(parent: ViewGroup, onClick: (View) -> Unit, onFavourite: (Int) -> Unit) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favourite, parent, false)) {
    private val logo = itemView.findViewById<ImageView>(R.id.logo_iv)
    private val name = itemView.findViewById<TextView>(R.id.name_tv)
    private val star = itemView.findViewById<ImageView>(R.id.fav_iv)

    init {
        itemView.setOnClickListener(onClick)
        // adapterPosition is read at tap time, so it follows moved rows. It is
        // RecyclerView.NO_POSITION while the row is being removed.
        star.setOnClickListener { onFavourite(adapterPosition) }
    }

    fun bind(item: Favourite) {
        name.text = item.name
        // Glide ties the request to the view, so a recycled row drops the earlier logo's load
        // before this one starts.
        Glide.with(logo).load(item.logo).placeholder(R.drawable.placeholder_team).into(logo)
        star.setImageResource(if (item.isFavourite) R.drawable.ic_fav_player else R.drawable.ic_league_not_fav)
    }
}
