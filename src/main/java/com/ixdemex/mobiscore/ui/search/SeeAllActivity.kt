/*
 * Shows the full list of one kind of item (league, team or player), picked by the "TAG" extra,
 * with search, pull-to-refresh and favourite toggling. On resume and on refresh it either loads a
 * fixed id list, when opened with from_recent and an empty query, or runs a text search through
 * FavouritesVM. The FavouritesVM observers then fill SeeAllAdapter and mirror its rows in
 * seeAllList, which the click listeners index by adapter position, so the two must stay aligned.
 * Favourite toggles go to LeagueVM or PlayerVM, and their change events patch the matching row in
 * place. Tapping a row records its id in App's recent lists and opens the detail screen.
 */
package com.ixdemex.mobiscore.ui.search

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdemex.mobiscore.App
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Favourites.Favourite
import com.ixdemex.mobiscore.ui.base.view.BaseActivity
import com.ixdemex.mobiscore.ui.favourites.FavouritesVM
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity.FavouriteType
import com.ixdemex.mobiscore.ui.favourites.view.FavouritesListener
import com.ixdemex.mobiscore.ui.league.LeagueActivity
import com.ixdemex.mobiscore.ui.league.LeagueVM
import com.ixdemex.mobiscore.ui.player.PlayerActivity
import com.ixdemex.mobiscore.ui.player.PlayerVM
import com.ixdemex.mobiscore.ui.team.TeamActivity
import com.ixdemex.mobiscore.ui.team.TeamVM
import com.ixdemex.mobiscore.utils.KeyboardUtils
import kotlinx.android.synthetic.main.activity_see_all.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SeeAllActivity : BaseActivity(), FavouritesListener {



    /**
     * Type string from the intent, compared with the FavouriteType values to choose the loader,
     * the title and the toggle target; it is also passed to search and updateItems.
     */
    var TAG = ""
    /**
     * Together with an empty query, selects loading by idsList instead of searching.
     */
    var fromRecent = false
    var popular = false
    val seeAllViewModel by viewModel<FavouritesVM>()
    /**
     * Current search text; starts as the "query" extra and is replaced whenever the user submits a
     * search.
     */
    var query = ""
    var idsList = listOf<Long>()
    val leagueVM by viewModel<LeagueVM>()
    val playerVM by viewModel<PlayerVM>()
    val teamVM by viewModel<TeamVM>()

    /**
     * Copy of the rows shown by seeAlladapter; the click listeners read items from it by adapter
     * position, so it is updated with every replace or append of adapter items.
     */
    var seeAllList = listOf<Any>()
    var seeAlladapter = SeeAllAdapter()

    override fun initVMObservers() {

        // The Boolean in the pair chooses the mode. true replaces the list and scrolls to the top,
        // false appends a page. For example, a true event with 20 results and then a false event
        // with 10 leaves 30 rows in both the adapter and seeAllList.
        seeAllViewModel.searchResultsLiveData.observe(
            this,
            Observer<Pair<List<Favourite>, Boolean>> {
                if (it.second) {
                    see_all_rv.scrollToPosition(0)
                    if (it.first.isEmpty()) {
                        no_results_tv.visibility = View.VISIBLE
                        see_all_rv.visibility = View.GONE
                        title_tv.visibility = View.GONE
                        // On an empty replace, the adapter rows are cleared and the no-results
                        // text shows the no_leagues string, whatever the TAG.
                        seeAlladapter.items!!.clear()
                        no_results_tv.text = getString(R.string.no_leagues)
                    } else {
                        no_results_tv.visibility = View.GONE
                        see_all_rv.visibility = View.VISIBLE
                        title_tv.visibility = View.VISIBLE
                        // Adapter rows and seeAllList are set from the same result list, so
                        // positions in both match.
                        seeAlladapter.updateItems(it.first.toMutableList(),TAG)
                        seeAllList = it.first
                        seeAlladapter.notifyDataSetChanged()
                    }
                } else {
                    no_results_tv.visibility = View.GONE
                    see_all_rv.visibility = View.VISIBLE
                    title_tv.visibility = View.VISIBLE
                    // The append does not scroll, so the user keeps their place while the next
                    // page is added.
                    seeAlladapter.items?.addAll(it.first)
                    seeAllList = seeAllList + it.first
                }
                    // A single full refresh covers both the replace and the append branch.
                    seeAlladapter.notifyDataSetChanged()

            })

        // The pair is (new favourite state, item id). Every row is scanned, and rows that are not
        // Favourite are skipped by the safe cast. Only rows whose id matches are flipped and
        // redrawn, and i tracks the position because the loop is a for-each.
        leagueVM.leagueFavouriteChanged.observe(this, Observer<Pair<Boolean, Long>> {
            var i = 0
            for (fav in seeAlladapter.items!!) {
                if ((fav as? Favourite)?.id == it.second) {
                    (seeAlladapter.items!![i] as Favourite).isFavourite = it.first
                    seeAlladapter.notifyItemChanged(i)
                }
                i++
            }
        })

        // Team favourite changes also arrive through leagueVM, which matches
        // FavouriteToggleListener sending team toggles there.
        leagueVM.teamFavouriteChanged.observe(this, Observer<Pair<Boolean, Long>> {
            var i = 0
            for (fav in seeAlladapter.items!!) {
                if ((fav as? Favourite)?.id == it.second) {
                    (seeAlladapter.items!![i] as Favourite).isFavourite = it.first
                    seeAlladapter.notifyItemChanged(i)
                }
                i++
            }
        })

        // Same in-place update for players, driven by playerVM.
        playerVM.playerFavouriteChanged.observe(this, Observer<Pair<Boolean, Long>> {
            var i = 0
            for (fav in seeAlladapter.items!!) {
                if ((fav as? Favourite)?.id == it.second) {
                    (seeAlladapter.items!![i] as Favourite).isFavourite = it.first
                    seeAlladapter.notifyItemChanged(i)
                }
                i++
            }
        })

        // While loading, the list, title and connection error are hidden. When loading ends only
        // the list is shown again, and the title comes back through the data observers.
        seeAllViewModel.loadingLiveData.observe(this, Observer<Boolean> {
            see_all_swipe.isRefreshing = it
            if (it) {
                see_all_rv.visibility = View.GONE
                title_tv.visibility = View.GONE
                connection_errors_tv.visibility = View.GONE
            } else
                see_all_rv.visibility = View.VISIBLE

        })

        // The first value of the pair is a string resource id for the message; the second is not
        // read here. The swipe-to-refresh hint is appended so the user knows how to retry.
        seeAllViewModel.errorLiveData.observe(this, Observer<Pair<Int, Int>> {
            see_all_rv.visibility = View.GONE
            title_tv.visibility = View.GONE
            see_all_swipe.isRefreshing = false
            connection_errors_tv?.visibility = View.VISIBLE
            connection_errors_tv?.text = getString(it.first)
            connection_errors_tv?.append(getString(R.string.swipe_to_refresh))

        })

        // Emitted by loadLeagues(idsList). It always replaces the list, with the same empty and
        // non-empty handling as a replace search result.
        seeAllViewModel.leaguesLiveData.observe(
            this,
            Observer {
                see_all_rv.scrollToPosition(0)
                if (it.isEmpty()) {
                    no_results_tv.visibility = View.VISIBLE
                    see_all_rv.visibility = View.GONE
                    title_tv.visibility = View.GONE
                    seeAlladapter.items!!.clear()
                    no_results_tv.text = getString(R.string.no_leagues)
                } else {
                    no_results_tv.visibility = View.GONE
                    see_all_rv.visibility = View.VISIBLE
                    title_tv.visibility = View.VISIBLE
                    seeAlladapter.updateItems(it.toMutableList(),TAG)
                    seeAllList = it
                    seeAlladapter.notifyDataSetChanged()
                }
                    seeAlladapter.notifyDataSetChanged()

            })

        // Teams counterpart of the leagues observer, fed by loadTeams(idsList).
        seeAllViewModel.teamsLiveData.observe(
            this,
            Observer {
                see_all_rv.scrollToPosition(0)
                if (it.isEmpty()) {
                    no_results_tv.visibility = View.VISIBLE
                    see_all_rv.visibility = View.GONE
                    title_tv.visibility = View.GONE
                    seeAlladapter.items!!.clear()
                    no_results_tv.text = getString(R.string.no_leagues)
                } else {
                    no_results_tv.visibility = View.GONE
                    see_all_rv.visibility = View.VISIBLE
                    title_tv.visibility = View.VISIBLE
                    seeAlladapter.updateItems(it.toMutableList(),TAG)
                    seeAllList = it
                    seeAlladapter.notifyDataSetChanged()
                }
                seeAlladapter.notifyDataSetChanged()

            })

        // Players counterpart, fed by loadPlayers(idsList).
        seeAllViewModel.playersLiveData.observe(
            this,
            Observer {
                see_all_rv.scrollToPosition(0)
                if (it.isEmpty()) {
                    no_results_tv.visibility = View.VISIBLE
                    see_all_rv.visibility = View.GONE
                    title_tv.visibility = View.GONE
                    seeAlladapter.items!!.clear()
                    no_results_tv.text = getString(R.string.no_leagues)
                } else {
                    no_results_tv.visibility = View.GONE
                    see_all_rv.visibility = View.VISIBLE
                    title_tv.visibility = View.VISIBLE
                    seeAlladapter.updateItems(it.toMutableList(),TAG)
                    seeAllList = it
                    seeAlladapter.notifyDataSetChanged()
                }
                    seeAlladapter.notifyDataSetChanged()

            })
    }

    override fun selectedFavourites(selectedFavourites: List<Int>) {

    }

    override fun onSearchClicked() {

    }

    override fun onSearchClosed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_see_all)
        App.setContext(this)
        // Must run after setContentView, because setUpView touches the synthetic layout views.
        setUpView()
    }

    override fun onFavouriteSelected(increment: Boolean, item: Favourite, type: String) {
        TODO("Not yet implemented")
    }

    override fun onError(error: String) {

    }

    /**
     * Data is fetched again each time the screen comes to the foreground, for example on return
     * from a detail screen. With from_recent=true, query="" and TAG equal to the team value,
     * loadTeams(idsList) runs. With a TAG matching no type, nothing loads. Once the user has typed
     * a query, search is used instead.
     */
    override fun onResume() {
        super.onResume()
        if(fromRecent && query == ""){
            if(TAG == FavouriteType.LEAGUE.value) seeAllViewModel.loadLeagues(idsList)
            else if(TAG==FavouriteType.TEAM.value) seeAllViewModel.loadTeams(idsList)
            else if(TAG==FavouriteType.PLAYER.value) seeAllViewModel.loadPlayers(idsList)
        }else{
            seeAllViewModel.search(query,TAG)
        }

    }

    fun setUpView(){
        // Refresh is enabled only while the nested scroll is at the top, so a downward drag
        // mid-list scrolls rather than refreshing.
        see_all_ns.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int
            ->  see_all_swipe.isEnabled = scrollY == 0

        }
        // Missing extras fall back to "", an empty list or false, so an empty TAG matches no type.
        TAG = intent.getStringExtra("TAG") ?: ""

        query = intent.getStringExtra("query") ?: ""

        idsList = intent.getLongArrayExtra("list")?.toList() ?: listOf()

        fromRecent = intent.getBooleanExtra("from_recent", false)

        popular = intent.getBooleanExtra("popular", false)

        // The title is picked by TAG and the popular flag. A TAG that matches none of the three
        // leaves the layout's own title text.
        if (TAG == FavouriteType.LEAGUE.value) title_tv.text = if (popular) getString(R.string.all_popular_leagues) else getString(R.string.all_search_result,getString(R.string.leagues)) else
            if (TAG == FavouriteType.TEAM.value) title_tv.text = if (popular) getString(R.string.all_popular_teams) else getString(R.string.all_search_result,getString(R.string.teams)) else
                if (TAG == FavouriteType.PLAYER.value) title_tv.text = if (popular) getString(R.string.all_popular_players) else getString(R.string.all_search_result,getString(R.string.players))

        favourites_search_et.setText(query)

        search_back_iv.setOnClickListener {
            onBackPressed()
        }

        // Returning true consumes every touch, so the field's own touch handling does not run. The
        // keyboard is shown explicitly on ACTION_DOWN instead.
        favourites_search_et.setOnTouchListener(View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) KeyboardUtils.showKeyboard(this, favourites_search_et)
            true
        })

        // Only the IME search action triggers a search, but every action is reported as handled.
        // Saving query here makes later resumes and refreshes repeat this search instead of the id
        // load.
        favourites_search_et.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                query = favourites_search_et.text.toString()
                KeyboardUtils.hideKeyboard(this, favourites_search_et)
                seeAllViewModel.search(query,TAG)
            }
            true
        })

        search_back_iv.setOnClickListener {
            onBackPressed()
        }

        close_search_iv.setOnClickListener {
            // Clearing the text leaves query and the shown results unchanged until a new search is
            // submitted.
            favourites_search_et.text.clear()
        }

        see_all_rv.adapter = seeAlladapter
        see_all_rv.layoutManager = LinearLayoutManager(see_all_rv.context)
        // Uses the same choice between id load and search as onResume, so a refresh repeats
        // whatever produced the current list.
        see_all_swipe.setOnRefreshListener {
            if(fromRecent && query == ""){
                if(TAG == FavouriteType.LEAGUE.value) seeAllViewModel.loadLeagues(idsList)
                else if(TAG==FavouriteType.TEAM.value) seeAllViewModel.loadTeams(idsList)
                else if(TAG==FavouriteType.PLAYER.value) seeAllViewModel.loadPlayers(idsList)
            } else{
                seeAllViewModel.search(query,TAG)
            }
        }

            // Both listeners hold the activity so they can reach seeAllList, the view models and
            // the RecyclerView.
            seeAlladapter.setItemClickListener(ItemClickListener(seeAlladapter, this))
            seeAlladapter.setFavouriteClickListener(FavouriteToggleListener(seeAlladapter, this))
    }

    /**
     * Reads the id at the tapped position from seeAllList and sends the toggle to the view model
     * matching adapter.type. The updated state comes back through the favourite-changed observers,
     * not from this call.
     */
    private class FavouriteToggleListener(val adapter: SeeAllAdapter, private val activity: SeeAllActivity) :
        (Int) -> Unit {
        override fun invoke(position: Int) {
            when (adapter.type) {
                FavouriteType.LEAGUE.value -> activity.leagueVM.toggleLeagueFavourite((activity.seeAllList[position] as Favourite).id)
                FavouriteType.TEAM.value -> activity.leagueVM.toggleTeamFavourite((activity.seeAllList[position] as Favourite).id)
                FavouriteType.PLAYER.value -> activity.playerVM.togglePlayerFavourite((activity.seeAllList[position] as Favourite).id)
            }
        }
    }

    /**
     * Resolves the tapped view to its adapter position and uses it to index seeAllList. The id is
     * added to the matching App recent list before the detail screen starts. Team and player
     * intents get "" for a null name or logo, while the league intent receives the raw values.
     */
    private class ItemClickListener(val adapter: SeeAllAdapter, private val activity: SeeAllActivity) :
        (View) -> Unit {
        override fun invoke(view: View) {
            val favourite =
                (activity.seeAllList[activity.see_all_rv.getChildAdapterPosition(view)] as Favourite)
            when (adapter.type) {
                FavouriteType.LEAGUE.value -> {
                    App.recentLeagueIds.add(favourite.id)
                    activity.startActivity(
                        LeagueActivity.createIntent(
                            activity,
                            favourite.id,
                            favourite.name,
                            favourite.logo,
                            favourite.isFavourite,
                            favourite.hasStandings
                        )
                    )
                }

                FavouriteType.TEAM.value -> {
                    App.recentTeamIds.add(favourite.id)
                    activity.startActivity(
                        TeamActivity.createIntent(
                            activity,
                            favourite.id,
                            favourite.name ?: "",
                            favourite.logo ?: ""
                        )
                    )
                }

                FavouriteType.PLAYER.value -> {
                    App.recentPlayerIds
                        .add(favourite.id)
                    activity.startActivity(
                        PlayerActivity.createIntent(
                            activity,
                            favourite.name ?: "",
                            favourite.logo ?: "",
                            favourite.id
                        )
                    )
                }
            }
        }
    }
}
