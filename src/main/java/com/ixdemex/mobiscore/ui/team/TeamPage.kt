/*
 * Each page is a Fragment that gets the activity's TeamVM through Koin's sharedViewModel, so all
 * pages observe the same details and error. onViewCreated wires the list, then each new
 * TeamDetails goes through the page's rows and is shown through show, which also toggles the empty
 * text. An error replaces the list only while the page has no rows, so a failed refresh keeps
 * earlier data on screen. TeamMatchesPage keeps its scroll at the first unfinished match.
 * TeamComparePage also redraws when the compared team arrives.
 */
package com.ixdemex.mobiscore.ui.team

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Team.TeamDetails
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** A page of the team screen: the team's data for its tab as rows, or the empty text. */
abstract class TeamPage : Fragment(R.layout.fragment_rows) {
    /**
     * sharedViewModel scopes the view model to the host activity, not to this fragment.
     */
    protected val viewModel: TeamVM by sharedViewModel()
    /**
     * Made with the fragment rather than its view, so it outlives a view that is destroyed and
     * recreated.
     */
    protected val adapter = RowsAdapter()

    abstract fun rows(details: TeamDetails): List<RowsAdapter.Row>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rows_rv)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        viewModel.details.observe(viewLifecycleOwner, Observer { show(rows(it)) })
        // An error is ignored when rows are already shown. The null that TeamVM sets on success
        // hides nothing here; only show hides the empty text.
        viewModel.error.observe(viewLifecycleOwner, Observer { if (adapter.itemCount == 0 && it != null) showEmpty(view, it) })
    }

    protected fun show(rows: List<RowsAdapter.Row>) {
        adapter.rows = rows
        // The text is reset to the empty-data message each time, undoing any message showEmpty put
        // there.
        view?.findViewById<TextView>(R.id.rows_empty_tv)?.apply {
            setText(R.string.empty_data)
            visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /** The list's empty text, showing this message. */
        fun showEmpty(view: View, message: String) {
            val empty = view.findViewById<TextView>(R.id.rows_empty_tv)
            empty.text = message
            empty.visibility = View.VISIBLE
        }
    }
}

/** The team's matches; the first page, which starts at the next match. */
class TeamMatchesPage : TeamPage() {
    private var nextMatch = 0

    override fun rows(details: TeamDetails): List<RowsAdapter.Row> {
        // indexOfFirst gives -1 when every match is finished, and coerceAtLeast turns that into 0.
        // With statuses finished, finished and anything else, the page starts at row 2; with all
        // finished, it starts at the top.
        nextMatch = details.matches.indexOfFirst { it.status != "finished" }.coerceAtLeast(0)
        // The scroll is requested before show hands the rows to the adapter. RecyclerView applies
        // a pending scrollToPosition at its next layout.
        view?.findViewById<RecyclerView>(R.id.rows_rv)?.scrollToPosition(nextMatch)
        return details.matches.map { RowsAdapter.matchRow(requireContext(), it) }
    }

    /** Back at the next match for when the page is shown again. */
    fun onPageLeft() {
        view?.findViewById<RecyclerView>(R.id.rows_rv)?.scrollToPosition(nextMatch)
    }
}

class TeamNewsPage : TeamPage() {
    override fun rows(details: TeamDetails) = details.news.map { RowsAdapter.Row(it.title, it.date) }
}

/** The table of the team's league. */
class TeamStandingsPage : TeamPage() {
    override fun rows(details: TeamDetails) = details.standings.map {
        // standing_row is a format string, filled with played, won, drawn, lost and points in that
        // order.
        RowsAdapter.Row("${it.position}. ${it.name}", getString(R.string.standing_row, it.played, it.won, it.drawn, it.lost, it.points))
    }
}

/** The team's videos; a tapped one plays full screen. */
class TeamVideosPage : TeamPage() {
    /**
     * Each row's action hands its own Video to TeamVM.playVideo.
     */
    override fun rows(details: TeamDetails) = details.videos.map { RowsAdapter.Row(it.title, "") { viewModel.playVideo(it) } }
}

class TeamPlayersPage : TeamPage() {
    override fun rows(details: TeamDetails) = details.players.map { RowsAdapter.Row(it.name, it.position) }
}

/** The team's figures beside those of the team a link named to compare with. */
class TeamComparePage : TeamPage() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The compared team may arrive before details. The observer then returns without drawing,
        // and the details observer draws the rows once they come.
        viewModel.compareTeam.observe(viewLifecycleOwner, Observer { show(rows(viewModel.details.value ?: return@Observer)) })
    }

    override fun rows(details: TeamDetails): List<RowsAdapter.Row> {
        // Without a compared team the list is empty, so show displays the empty-data text.
        val other = viewModel.compareTeam.value ?: return emptyList()
        val a = details.stats()
        val b = other.stats()
        return listOf(
            RowsAdapter.Row(details.team.name.orEmpty(), other.team.name.orEmpty()),
            RowsAdapter.Row(getString(R.string.played), "${a.played} - ${b.played}"),
            RowsAdapter.Row(getString(R.string.won), "${a.won} - ${b.won}"),
            RowsAdapter.Row(getString(R.string.drawn), "${a.drawn} - ${b.drawn}"),
            RowsAdapter.Row(getString(R.string.lost), "${a.lost} - ${b.lost}"),
            RowsAdapter.Row(getString(R.string.goals), "${a.goalsFor}:${a.goalsAgainst} - ${b.goalsFor}:${b.goalsAgainst}"),
            RowsAdapter.Row(getString(R.string.points), "${a.points} - ${b.points}")
        )
    }
}
