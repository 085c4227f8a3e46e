/*
 * Binds each game's name, icon and click to a reused row; options decides whether names are shown.
 */
package com.ixdemex.mobiscore.ui.home.view.games

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Games.Games

/** The mini games, one row each; a tap hands the game's url and name to the listener. */
class GamesAdapter : RecyclerView.Adapter<GamesAdapter.GameHolder>() {
    /**
     * Plain properties: new games or options reach the screen only after a notify call.
     */
    var games: List<Games.Game> = emptyList()
    var options = Games.Options()
    var onGameClickListener: (String, String) -> Unit = { _, _ -> }

    class GameHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.game_icon_iv)
        val name: TextView = view.findViewById(R.id.game_title_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GameHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false))

    override fun getItemCount() = games.size

    override fun onBindViewHolder(holder: GameHolder, position: Int) {
        val game = games[position]
        holder.name.text = game.name
        // Set on every bind, since a recycled row keeps the visibility of its last game.
        holder.name.visibility = if (options.showName) View.VISIBLE else View.GONE
        // Glide shows the ic_game placeholder until the icon has loaded.
        Glide.with(holder.icon).load(game.icon).placeholder(R.drawable.ic_game).into(holder.icon)
        // Set again on each bind so a recycled row reports its current game.
        holder.itemView.setOnClickListener { onGameClickListener(game.url, game.name) }
    }
}
