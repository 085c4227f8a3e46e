/*
 * Every page shares the activity's PlayerVM and rebuilds its list whenever favouriteLiveData posts
 * a player; the subclasses only choose the adapter. News and profile get a new TextRowAdapter of
 * strings each time, while the videos page reuses the activity's single VideoAdapter.
 */
package com.ixdemex.mobiscore.ui.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.player.Player
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** A page of the player screen: the loaded player's data for its tab, or the empty text. */
abstract class PlayerPageFragment : Fragment(R.layout.fragment_player_page) {
    /**
     * sharedViewModel gives all pages the activity's one PlayerVM, so they show the same player.
     */
    protected val viewModel: PlayerVM by sharedViewModel()

    abstract fun adapterFor(player: Player): RecyclerView.Adapter<*>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.player_page_rv)
        list.layoutManager = LinearLayoutManager(context)
        // Observed with viewLifecycleOwner, so the observer goes away with the page's view.
        viewModel.favouriteLiveData.observe(viewLifecycleOwner, Observer { player ->
            list.adapter = adapterFor(player)
            // The empty text shows when the new adapter has no rows, for example for a player with
            // no news.
            view.findViewById<View>(R.id.empty_tv).visibility = if (list.adapter!!.itemCount == 0) View.VISIBLE else View.GONE
        })
    }
}

class PlayerNewsFragment : PlayerPageFragment() {
    override fun adapterFor(player: Player) = TextRowAdapter(player.news.map { it.title })
}

/** A tapped video plays full screen (PlayerVM.videoToPlayLiveData). */
class PlayerVideosFragment : PlayerPageFragment() {
    /**
     * The same adapter is handed out on each post; its items setter redraws the list and
     * onVideoClick is replaced.
     */
    override fun adapterFor(player: Player) = (requireActivity() as PlayerActivity).adapter.apply {
        items = player.videos
        onVideoClick = { viewModel.playVideo(it.url, it.type) }
    }
}

class PlayerProfileFragment : PlayerPageFragment() {
    /**
     * Each profile entry becomes one row: key "Height" with value "180" gives "Height: 180".
     */
    override fun adapterFor(player: Player) = TextRowAdapter(player.profile.map { "${it.key}: ${it.value}" })
}

/** Rows of plain text. */
class TextRowAdapter(private val rows: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = rows[position]
    }
}
