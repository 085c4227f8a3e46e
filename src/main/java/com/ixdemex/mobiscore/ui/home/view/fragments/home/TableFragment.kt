/*
 * Fetches one day's matches, keeps the whole list in matches and redraws through show, which
 * filters it by the device's favourites and the two switches. load runs when the view is created
 * and when setDate changes the day while a view exists; the filter setters only redraw, without a
 * request. The switch states live in the companion, so every TableFragment shares them.
 */
package com.ixdemex.mobiscore.ui.home.view.fragments.home

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.Match.Match
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.remote.ApiService
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType
import com.ixdemex.mobiscore.ui.team.RowsAdapter
import com.ixdemex.mobiscore.ui.team.TeamPage
import com.ixdemex.mobiscore.utils.DateFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import java.util.Locale

/** The matches of one day, all of them or only those of favourite teams and leagues, or only live ones. */
class TableFragment : Fragment(R.layout.fragment_rows) {
    private val api: ApiService by inject()
    private val prefs: LocalDataManager by inject()
    private val adapter = RowsAdapter()
    /**
     * In seconds; newInstance sets it before the view exists, so the first load uses it.
     */
    private var date = 0L
    private var matches: List<Match> = emptyList()
    /**
     * The request in flight, disposed before a new one starts and when the view goes, so an older
     * answer cannot overwrite a newer day.
     */
    private var loading: Disposable? = null

    /** Shows the matches of the day of this moment, in seconds. */
    fun setDate(seconds: Long) {
        date = seconds
        // Without a view only the date is stored; onViewCreated then loads it.
        if (view != null) load()
    }

    fun setFavs(checked: Boolean) {
        isFavsChecked = checked
        show()
    }

    fun setLive(checked: Boolean) {
        isLiveChecked = checked
        show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rows_rv)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        load()
    }

    private fun load() {
        loading?.dispose()
        // The day goes to the api as yyyy-MM-dd, formatted with Locale.US rather than the device
        // locale.
        loading = api.getMatches(DateFormatter.format(date, "yyyy-MM-dd", Locale.US))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                matches = it
                show()
            }, { TeamPage.showEmpty(requireView(), ApiClient.errorMessage(it, getString(R.string.something_went_wrong))) })
    }

    private fun show() {
        // Favourites are read anew on every redraw, so changes made on other screens show at the
        // next filter change or load.
        val favourites = prefs.getFavourites()
        val teams = favourites.filter { it.type == FavouriteType.TEAM.value }.map { it.id }
        val leagues = favourites.filter { it.type == FavouriteType.LEAGUE.value }.map { it.id }
        // For example, with favourites on and team 5 followed, a match of team 5 against team 9 is
        // kept; with live on as well, it must also be live.
        val shown = matches.filter {
            (!isFavsChecked || it.home.id in teams || it.away.id in teams || it.league.id in leagues) && (!isLiveChecked || it.isLive())
        }
        adapter.rows = shown.map { RowsAdapter.matchRow(requireContext(), it) }
        view?.findViewById<TextView>(R.id.rows_empty_tv)?.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        loading?.dispose()
        super.onDestroyView()
    }

    companion object {
        /** The filters, the same on every table screen. */
        var isFavsChecked = false
        var isLiveChecked = false

        fun newInstance(date: Long) = TableFragment().apply { this.date = date }
    }
}
