/*
 * Lets the user search leagues, teams and players, then open a result or toggle it as a favourite.
 * performSearch picks one of three requests: a text search, a recent search built from stored ids,
 * or an empty search when nothing is stored. SearchViewModel answers through LiveData that
 * initVMObservers turns into list, title and error visibility. Each result row is a
 * Pair<Favourite, Int>, where the Int picks league (0), team (1) or player (2). Opened items are
 * added to the App recent lists, which are saved on back press, and favourite toggles go through
 * LeagueVM or PlayerVM, whose change events update the matching rows.
 */
package com.ixdemex.mobiscore.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Ads.AppAds
import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.ui.base.view.BaseActivity
import com.ixdemex.mobiscore.ui.favourites.view.FavouritesListener
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity
import com.ixdemex.mobiscore.ui.league.LeagueActivity
import com.ixdemex.mobiscore.ui.league.LeagueVM
import com.ixdemex.mobiscore.ui.player.PlayerActivity
import com.ixdemex.mobiscore.ui.player.PlayerVM
import com.ixdemex.mobiscore.ui.team.TeamActivity
import com.ixdemex.mobiscore.utils.KeyboardUtils
import com.ixdemex.mobiscore.utils.AdUtils

import kotlinx.android.synthetic.main.activity_search.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchActivity : BaseActivity(), FavouritesListener {

    val viewModel: SearchViewModel by viewModel()

    val leagueVM: LeagueVM by viewModel()

    val playerVM: PlayerVM by viewModel()

    /**
     * True only after the empty-search path in performSearch. It is passed to SeeAllActivity as
     * the "popular" extra.
     */
    var fromRecent = false

    /**
     * Shows the refresh spinner and hides the error text before each request. A non-empty query
     * runs a text search. An empty query runs a recent search with the companion id lists, or an
     * empty search when all three lists are empty.
     */
    fun performSearch(query: String) {
        if (query != "") {
            search_swipe.isRefreshing = true
            viewModel.search(query, "", "")
            title_tv.text = getString(R.string.search_result)
            connection_errors_tv?.visibility = View.GONE
        } else {
            // With no stored ids there is nothing recent to show, so an empty search runs with the
            // title hidden. The early return keeps fromRecent true.
            if (leagueIds.isEmpty() && playerIds.isEmpty() && teamIds.isEmpty()) {
                search_swipe.isRefreshing = true
                connection_errors_tv?.visibility = View.GONE
                title_tv.visibility = View.GONE
                viewModel.search("", "", "")
                fromRecent = true
                return
            }
            search_swipe.isRefreshing = true
            connection_errors_tv?.visibility = View.GONE
            viewModel.searchRecent(leagueIds, teamIds, playerIds)
            title_tv.text = getString(R.string.recent_search)
        }
        // Both other paths clear the flag, so it reflects only the latest request.
        fromRecent = false
    }

    /**
     * Changes only when the user presses the keyboard search action. Resume and swipe-to-refresh
     * rerun whatever it holds.
     */
    var query: String = ""
    var searchAdapter: SearchAdapter = SearchAdapter()
    /**
     * Assigned only when a non-empty result arrives. The click listeners index into it with
     * adapter positions, so it must match the adapter's items.
     */
    var searchList: List<Any> = emptyList()


    override fun initVMObservers() {
        viewModel
            .searchResults
            .observe(this, Observer { viewModelItems ->
                if (viewModelItems.isNotEmpty()) {
                    connection_errors_tv?.visibility = View.GONE
                    favourite_search_rv.visibility = View.VISIBLE
                    title_tv.visibility = View.VISIBLE
                    search_swipe.isRefreshing = false
                    searchAdapter.items = viewModelItems
                    searchList = viewModelItems
                    searchAdapter.notifyDataSetChanged()
                } else {
                    favourite_search_rv.visibility = View.GONE
                    title_tv.visibility = View.GONE
                    connection_errors_tv?.visibility = View.VISIBLE
                    connection_errors_tv?.text = getString(R.string.no_search_results)
                    search_swipe.isRefreshing = false
                }
            })
        // Each favourite event carries a Pair of the new favourite state and the item id. All
        // three streams update the rows the same way.
        leagueVM.leagueFavouriteChanged.observe(this, Observer { q ->
            updateFavouriteCount(q)
        })

        leagueVM.teamFavouriteChanged.observe(this, Observer { q ->
            updateFavouriteCount(q)
        })

        playerVM.playerFavouriteChanged.observe(this, Observer { q ->
            updateFavouriteCount(q)
        })
        // While loading, the list and error text are hidden. When loading ends, only the list is
        // shown again, and the title follows the same state.
        viewModel.loading.observe(this, Observer { isRefreshing ->
            search_swipe.isRefreshing = isRefreshing

            if (isRefreshing) {
                favourite_search_rv.visibility = View.GONE
                connection_errors_tv.visibility = View.GONE
            } else {
                favourite_search_rv.visibility = View.VISIBLE
            }
            title_tv.visibility = if (isRefreshing) View.GONE else View.VISIBLE
        })

        // The first value of the error pair is a string resource id. The swipe-to-refresh hint is
        // appended to that message.
        viewModel.errorMessage.observe(this, Observer { q ->
            favourite_search_rv.visibility = View.GONE
            title_tv.visibility = View.GONE
            search_swipe.isRefreshing = false
            connection_errors_tv?.visibility = View.VISIBLE
            connection_errors_tv?.text = getString(q.first)
            connection_errors_tv?.append(getString(R.string.swipe_to_refresh))
        })
    }

    /**
     * Scans every adapter item, skipping any that is not a Pair. Each row whose Favourite id
     * equals q.second gets isFavourite = q.first and is redrawn on its own. For example, q =
     * (true, 42) marks the row with id 42 and calls notifyItemChanged on its index.
     */
    private fun updateFavouriteCount(q: Pair<Boolean, Long>) {
        for ((index, value) in searchAdapter.items!!.withIndex()) {
            val favourite = (value as? Pair<*, *>)?.first as Favourite?
            if (favourite != null && favourite.id == q.second) {
                (searchAdapter.items!![index] as Pair<Favourite, Int>)
                    .first
                    .isFavourite = q.first
                searchAdapter.notifyItemChanged(index)
            }
        }
    }


    /**
     * After the default back handling, each non-empty App recent id list is handed to the view
     * model to store.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (App.recentLeagueIds.isNotEmpty()) {
            viewModel.saveRecentLeagueIds(App.recentLeagueIds)
        }
        if (App.recentTeamIds.isNotEmpty()) {
            viewModel.saveRecentTeamIds(App.recentTeamIds)
        }
        if (App.recentPlayerIds.isNotEmpty()) {
            viewModel.saveRecentPlayerIds(App.recentPlayerIds)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        App.setContext(this)
        setUpView()
    }

    /**
     * These listener and base callbacks have no behaviour in this screen.
     */
    override fun onError(error: String) {
    }

    /**
     * Runs on every resume, including the first one after onCreate, so the search started in
     * setUpView is issued a second time right after launch.
     */
    override fun onResume() {
        super.onResume()
        performSearch(query)
    }

    override fun onSearchClicked() {
    }

    override fun onSearchClosed(selectedFavourites: List<Int>) {
    }

    override fun onFavouriteSelected(
        increment: Boolean,
        item: Favourite,
        type: String
    ) {
    }

    fun setUpView() {
        // Counts each time this screen is set up. With a frequency of 3, the interstitial shows on
        // the third opening and the count resets to 0, provided interstitials are enabled.
        App.interstitialCounter = App.interstitialCounter + 1
        if (App.isInterstitialEnabled && App.interstitialCounter >= AppAds.interstitialHome.frequency) {
            App.interstitialCounter = 0
            AdUtils.showInterstitial(this)
        }
        FirebaseAnalytics.getInstance(this).setCurrentScreen(
            this,
            "Home_search",
            SearchActivity::class.simpleName
        )
        // Pull-to-refresh works only while the scroll view is at the top, so scrolling up inside
        // the content does not trigger a refresh.
        search_ns.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            search_swipe.isEnabled = scrollY == 0
        })

        // The stored ids must be loaded before the first performSearch, which reads them to choose
        // between the recent and empty-search paths.
        leagueIds = viewModel.loadRecentLeagueIds().toMutableList()
        teamIds = viewModel.loadRecentTeamIds().toMutableList()
        playerIds = viewModel.loadRecentPlayerIds().toMutableList()

        viewModel.attachListener(this)
        performSearch(query)

        // Shows the keyboard on touch-down. Returning true consumes every touch, so the field's
        // default touch handling does not run.
        favourites_search_et.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) KeyboardUtils.showKeyboard(
                this,
                favourites_search_et
            )

            true
        }

        // Clears only the visible text. The query property keeps its value until the next search
        // action.
        close_search_iv.setOnClickListener {
            favourites_search_et.text.clear()
        }
        search_swipe.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.colorPrimary),
            ContextCompat.getColor(this, R.color.text_blue_light)
        )
        search_swipe.setOnRefreshListener {
            performSearch(query)
        }

        search_back_iv.setOnClickListener {
            onBackPressed()
        }


        // Only the search action copies the text into query, hides the keyboard and searches.
        // Every action is reported as handled.
        favourites_search_et.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                query = favourites_search_et.text.toString()
                KeyboardUtils.hideKeyboard(this, favourites_search_et)
                performSearch(query)
            }
            true
        }
        favourite_search_rv?.apply {
            adapter = searchAdapter
            layoutManager = LinearLayoutManager(context)
        }
        searchAdapter.apply {
            // Finds the clicked row's position, falling back to 0 when the RecyclerView is null or
            // reports NO_POSITION. The type of the row below it chooses the section. For example,
            // a click at position 3 whose next row has type 1 opens the team list.
            setOnSeeAllClickListener { it ->
                val pos = (favourite_search_rv?.getChildAdapterPosition(it) ?: 0).let { p ->
                    if (p == RecyclerView.NO_POSITION) 0 else p
                }
                // The section type is read from the item that follows the clicked row
                if (searchList[pos + 1] == null || searchList[pos + 1] == searchList.size) return@setOnSeeAllClickListener
                // Each branch sends SeeAllActivity the type tag, the current query, that type's
                // stored ids and fromRecent as "popular". Only the league branch also sets
                // "from_recent" to false.
                when ((searchList[pos + 1] as Pair<Favourite, Int>).second) {
                    0 -> {
                        val type = NewFavouritesActivity.FavouriteType.LEAGUE.value
                        this@SearchActivity.startActivity(
                            Intent(this@SearchActivity, SeeAllActivity::class.java).apply {
                                putExtra("TAG", type)
                                putExtra("query", query)
                                putExtra("list", leagueIds.toLongArray())
                                putExtra("from_recent", false)
                                putExtra("popular", fromRecent)
                            }
                        )
                    }
                    1 -> {
                        val type = NewFavouritesActivity.FavouriteType.TEAM.value
                        this@SearchActivity.startActivity(
                            Intent(this@SearchActivity, SeeAllActivity::class.java).apply {
                                putExtra("TAG", type)
                                putExtra("query", query)
                                putExtra("list", teamIds.toLongArray())
                                putExtra("popular", fromRecent)

                            }
                        )
                    }
                    2 -> {
                        val type = NewFavouritesActivity.FavouriteType.PLAYER.value
                        this@SearchActivity.startActivity(
                            Intent(this@SearchActivity, SeeAllActivity::class.java).apply {
                                putExtra("TAG", type)
                                putExtra("query", query)
                                putExtra("list", playerIds.toLongArray())
                                putExtra("popular", fromRecent)
                            }
                        )
                    }
                    else -> return@setOnSeeAllClickListener
                }
            }
            // The click gives the row index. LeagueVM toggles both leagues and teams, and PlayerVM
            // toggles players. The new state returns through the favourite observers, which update
            // the row.
            setOnFavouriteClickListener {
                when ((searchList[it] as Pair<Favourite, Int>).second) {
                    0 -> {
                        leagueVM.toggleLeagueFavourite((searchList[it] as Pair<Favourite, Int>).first.id)


                    }
                    1 -> {
                        leagueVM.toggleTeamFavourite((searchList[it] as Pair<Favourite, Int>).first.id)

                    }
                    2 -> {
                        playerVM.togglePlayerFavourite((searchList[it] as Pair<Favourite, Int>).first.id)

                    }
                }
            }
            // Resolves the tapped row and records its id in the matching App recent list, so it
            // can be saved on back press. It then builds that type's detail intent. Any other type
            // returns without navigating.
            setOnItemClickListener { it ->
                val pl = searchList[favourite_search_rv.getChildAdapterPosition(it)] as Pair<Favourite, Int>
                // Opened items are remembered so they show up as recent searches
                val intent = when (pl.second) {
                    0 -> {
                        App.recentLeagueIds
                            .add(pl.first.id)
                        LeagueActivity.createIntent(
                            this@SearchActivity,
                            pl.first.id,
                            pl.first.name,
                            pl.first.logo,
                            pl.first.isFavourite,
                            pl.first.hasStandings
                        )
                    }
                    1 -> {
                        App.recentTeamIds.add(pl.first.id)
                        TeamActivity.createIntent(
                            this@SearchActivity,
                            pl.first.id,
                            pl.first.name.orEmpty(),
                            pl.first.logo.orEmpty()
                        )
                    }
                    2 -> {
                        App.recentPlayerIds.add(pl.first.id)
                        PlayerActivity.createIntent(
                            this@SearchActivity,
                            pl.first.name.orEmpty(),
                            pl.first.logo.orEmpty(),
                            pl.first.id
                        )
                    }
                    else -> return@setOnItemClickListener
                }
                this@SearchActivity.startActivity(intent)
            }
        }
    }

    /**
     * Shared by every instance of this activity. setUpView replaces these lists from the view
     * model's stored recent ids. performSearch and the see-all extras read them, while item clicks
     * add to the separate App lists instead.
     */
    companion object {
        var leagueIds: MutableList<Long> = arrayListOf()
        var teamIds: MutableList<Long> = arrayListOf()
        var playerIds: MutableList<Long> = arrayListOf()
    }
}
