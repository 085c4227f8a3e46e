/*
 * Tests SearchActivity for submitted queries, the default and recent lists shown for an empty
 * query, opening rows, starring favourites, See all and saving recent ids on leaving. Before each
 * test the io scheduler becomes trampoline, and App's recent-id lists are emptied so ids from an
 * earlier test can't leak in. start and search wait until the view model's loading flag turns
 * false, so the list is settled before asserting. list flattens the results view to one line per
 * text; row and star find a row by a name it contains and read its star drawable.
 */
package com.ixdemex.mobiscore.ui.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ui.league.LeagueActivity;
import com.ixdemex.mobiscore.ui.player.PlayerActivity;
import com.ixdemex.mobiscore.ui.team.TeamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;

public class SearchActivityTest extends AppTestSupport {

    /** Calls run in the order made, so a later answer can't overtake an earlier one. */
    @Before
    public void callsInOrder() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        App.Companion.getRecentLeagueIds().clear();
        App.Companion.getRecentTeamIds().clear();
        App.Companion.getRecentPlayerIds().clear();
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /** The row of the list whose name is shown. */
    public static View row(View list, String name) {
        // Only direct children are checked, and the first whose text contains the name wins; the
        // error lists all the text shown so a failure explains itself.
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in\n" + texts(list));
    }

    public static int star(View row) {
        // Compares stars by the drawable resource they were created from.
        return shadowOf(((ImageView) row.findViewById(R.id.fav_iv)).getDrawable()).getCreatedFromResId();
    }

    private SearchActivity start() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Unboxes the loading value, so it must already be set when start returns from setup.
        waitFor(() -> !activity.getViewModel().getLoading().getValue());
        return activity;
    }

    private static String list(SearchActivity activity) {
        return texts(activity.findViewById(R.id.search_ns));
    }

    private static void search(SearchActivity activity, String query) {
        EditText field = activity.findViewById(R.id.favourites_search_et);
        field.setText(query);
        // Firing the search editor action submits the query the way the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !activity.getViewModel().getLoading().getValue());
    }

    @Test
    public void aSubmittedQueryListsTheMatchesUnderSectionHeaders() {
        SearchActivity activity = start();
        search(activity, "north");
        // Players has no match for "north", so that section and its header are left out.
        assertEquals("Search results\nLeagues\nSee all\nNorthbridge League\nTeams\nSee all\nNorthbridge Rovers\n", list(activity));
    }

    @Test
    public void noMatchShowsNoResultsAndAFailedSearchItsErrorWithTheSwipeHint() {
        SearchActivity activity = start();
        search(activity, "zzz");
        assertEquals("No results found\n", list(activity));
        // With the server stopped the next search fails; the error and its swipe hint run together
        // with no line break.
        server.stop();
        search(activity, "north");
        assertEquals("Something went wrongSwipe down to refresh\n", list(activity));
    }

    @Test
    public void anEmptyQueryShowsTheRecentSearchesElseTheDefaultList() {
        // The default list has no title: the title line stays empty.
        SearchActivity activity = start();
        assertEquals("\nLeagues\nSee all\nNorthbridge League\nCosta Liga\nTeams\nSee all\nNorthbridge Rovers\nCosta Real\n"
                + "Players\nSee all\nOmar Saleh\nLuis Moreno\n", list(activity));
        // With team 11 stored as recent, a new screen shows only Harbor City under Recent
        // searches.
        prefs.setRecentIds("team", Collections.singletonList(11L));
        assertEquals("Recent searches\nTeams\nSee all\nHarbor City\n", list(start()));
    }

    @Test
    public void tappingARowOpensItsScreenAndLeavingSavesTheRecentIds() {
        // Player 102 is already stored as recent before this run.
        prefs.setRecentIds("player", Collections.singletonList(102L));
        SearchActivity activity = start();
        search(activity, "o");
        row(activity.findViewById(R.id.favourite_search_rv), "Omar Saleh").performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player screen gets Omar Saleh's id, 100.
        assertEquals(100L, player.getLongExtra("player_id", 0));
        row(activity.findViewById(R.id.favourite_search_rv), "Harbor City").performClick();
        Intent team = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        row(activity.findViewById(R.id.favourite_search_rv), "Northbridge League").performClick();
        assertEquals(LeagueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.search_back_iv).performClick();
        assertTrue(activity.isFinishing());
        // Leaving saves what was opened: player 100 goes ahead of the stored 102, team 11 is
        // Harbor City and league 1 is Northbridge League.
        assertEquals(Arrays.asList(100L, 102L), prefs.getRecentIds("player"));
        assertEquals(Collections.singletonList(11L), prefs.getRecentIds("team"));
        assertEquals(Collections.singletonList(1L), prefs.getRecentIds("league"));
    }

    @Test
    public void theStarTogglesTheFavouriteAndRedrawsItsRow() {
        SearchActivity activity = start();
        View list = activity.findViewById(R.id.favourite_search_rv);
        assertEquals(R.drawable.ic_league_not_fav, star(row(list, "Costa Real")));
        row(list, "Costa Real").findViewById(R.id.fav_iv).performClick();
        waitFor(() -> star(row(list, "Costa Real")) == R.drawable.ic_fav_player);
        // Costa Real is stored as a team favourite with id 12.
        assertTrue(prefs.getFavourites().stream().anyMatch(f -> f.getId() == 12 && f.getType().equals("team")));
        row(list, "Costa Real").findViewById(R.id.fav_iv).performClick();
        waitFor(() -> star(row(list, "Costa Real")) == R.drawable.ic_league_not_fav);
        assertFalse(prefs.hasFavourites());
    }

    @Test
    public void seeAllOpensSeeAllForThatSectionWithItsRecentIds() {
        prefs.setRecentIds("player", Collections.singletonList(102L));
        SearchActivity activity = start();
        search(activity, "o");
        // The See all link in the Players header row.
        row(activity.findViewById(R.id.favourite_search_rv), "Players").findViewById(R.id.see_all_tv).performClick();
        Intent seeAll = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeeAllActivity.class.getName(), seeAll.getComponent().getClassName());
        assertEquals("player", seeAll.getStringExtra("TAG"));
        assertEquals("o", seeAll.getStringExtra("query"));
        // The list extra carries the section's recent ids, here 102, alongside the query "o".
        assertArrayEquals(new long[]{102L}, seeAll.getLongArrayExtra("list"));
    }
}
