/*
 * A generic list for the team pages. Each Row carries two texts and an optional action, and
 * onBindViewHolder writes them into item_row and sets a click listener on every bind. Setting rows
 * replaces the list and redraws it whole. matchRow builds a Match's row from its teams, score,
 * league, date and live state.
 */
package com.ixdemex.mobiscore.ui.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Match.Match

/** Rows of a title and a detail line; a row with an action runs it when tapped. */
class RowsAdapter : RecyclerView.Adapter<RowsAdapter.Holder>() {

    class Row(val title: String, val detail: String, val onClick: (() -> Unit)? = null)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    var rows: List<Row> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        holder.itemView.findViewById<TextView>(R.id.row_title_tv).text = row.title
        holder.itemView.findViewById<TextView>(R.id.row_detail_tv).text = row.detail
        // A row without an action still gets a listener that does nothing, so a recycled holder
        // never keeps the previous row's action.
        holder.itemView.setOnClickListener { row.onClick?.invoke() }
    }

    companion object {
        /** "Home 2 - 1 Away" (or "Home - Away" before it starts), then its league, day, time and live mark. */
        fun matchRow(context: Context, match: Match): Row {
            // The spaces sit inside score, so both branches join the same way: home name, score
            // text, away name.
            val score = if (match.home.goals == null) " - " else " ${match.home.goals} - ${match.away.goals} "
            // The live mark is two spaces and the localized live string. It is appended to the
            // detail only while isLive() is true.
            val live = if (match.isLive()) "  " + context.getString(R.string.live) else ""
            return Row(match.home.name + score + match.away.name, "${match.league.name}  ${match.date} ${match.time}$live")
        }
    }
}
