/*
 * Drives SeeAllActivity under Robolectric. Each test builds the activity from an intent carrying a
 * type tag, a query, a from-recent flag and sometimes an id list. It then waits for the view
 * model's loading flag to go false before it reads the list's texts or clicks a row. The setup
 * sends RxJava's io work to the trampoline scheduler and empties the app-wide recent team ids, and
 * the teardown resets the schedulers. Row and star lookups are reused from SearchActivityTest.
 */
package com.ixdemex.mobiscore.ui.search;

import static com.ixdemex.mobiscore.ui.search.SearchActivityTest.row;
import static com.ixdemex.mobiscore.ui.search.SearchActivityTest.star;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.data.models.Favourites.Favourite;
import com.ixdemex.mobiscore.ui.team.TeamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;

public class SeeAllActivityTest extends AppTestSupport {

    @Before
    public void callsInOrder() {
        // Every io scheduler becomes the trampoline, so loads started by start() and search() run
        // on the calling thread. resetSchedulers puts the default schedulers back after each test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The recent team ids are held on App.Companion and outlive a single test. Clearing them
        // lets the tap test compare against exactly the one id it records.
        App.Companion.getRecentTeamIds().clear();
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /** Opens see-all the way search does, with the recent ids of the type where there are any. */
    private static SeeAllActivity start(String type, String query, boolean fromRecent, long... ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeAllActivity.class)
                .putExtra("TAG", type).putExtra("query", query).putExtra("from_recent", fromRecent);
        // The list extra is put only when ids are given, so a call without ids sends no list extra
        // at all rather than an empty array.
        if (ids.length > 0) {
            intent.putExtra("list", ids);
        }
        SeeAllActivity activity = Robolectric.buildActivity(SeeAllActivity.class, intent).setup().get();
        // getValue() is unboxed by the negation, so the loading LiveData must already hold a value
        // once setup() returns.
        waitFor(() -> !activity.getSeeAllViewModel().getLoadingLiveData().getValue());
        return activity;
    }

    private static String list(SeeAllActivity activity) {
        return texts(activity.findViewById(R.id.see_all_ns));
    }

    private static void search(SeeAllActivity activity, String query) {
        EditText field = activity.findViewById(R.id.favourites_search_et);
        field.setText(query);
        // Fires the search action on the field as the keyboard's search key would. Waiting on the
        // loading flag afterwards lets the next assertion see the new results.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !activity.getSeeAllViewModel().getLoadingLiveData().getValue());
    }

    @Test
    public void listsOneTypeForTheQueryAndANewQueryReplacesIt() {
        SeeAllActivity activity = start("player", "o", false);
        // The query "o" lists both players after the header. A second search for "moreno" leaves
        // one name, so new results replace the list rather than being added to it.
        assertEquals("All Players results\nOmar Saleh\nLuis Moreno\n", list(activity));
        search(activity, "moreno");
        assertEquals("All Players results\nLuis Moreno\n", list(activity));
    }

    @Test
    public void fromRecentsWithNoQueryItListsTheRecentIds() {
        // With from_recent set, an empty query and ids 3 and 1, the listed leagues come from the
        // given ids rather than from a text search.
        assertEquals("All Leagues results\nContinental Cup\nNorthbridge League\n", list(start("league", "", true, 3, 1)));
    }

    @Test
    public void noResultShowsItsTextAndAFailedSearchItsErrorWithTheSwipeHint() {
        assertEquals("No leagues\n", list(start("league", "zzz", false)));
        // Stopping the server makes the next activity's load fail. The container then shows the
        // error text directly followed by the swipe-to-refresh hint.
        server.stop();
        assertEquals("Something went wrongSwipe down to refresh\n", list(start("league", "costa", false)));
    }

    @Test
    public void theStarTogglesTheFavourite() {
        SeeAllActivity activity = start("team", "costa", false);
        View list = activity.findViewById(R.id.see_all_rv);
        row(list, "Costa Real").findViewById(R.id.fav_iv).performClick();
        // The star drawable changes once the toggle has been handled. After that, the stored
        // favourites must hold id 12 with type "team", the row that was starred.
        waitFor(() -> star(row(list, "Costa Real")) == R.drawable.ic_fav_player);
        assertTrue(prefs.getFavourites().stream().anyMatch(f -> f.getId() == 12 && f.getType().equals("team")));
    }

    @Test
    public void tappingARowOpensItsScreenAndRecordsTheId() {
        SeeAllActivity activity = start("team", "costa", false);
        row(activity.findViewById(R.id.see_all_rv), "Costa Real").performClick();
        Intent team = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("Costa Real", team.getStringExtra(TeamActivity.getTeamNameKey()));
        // Opening the row records its id, and because callsInOrder cleared the list it holds only
        // that id.
        assertEquals(Arrays.asList(12L), App.Companion.getRecentTeamIds());
    }

    @Test
    public void aRowOfAnAppendedPageOpensItsScreen() {
        SeeAllActivity activity = start("team", "costa", false);
        Favourite more = new Favourite(11, "team", "Harbor City", null, null, false, false);
        // Sets the results LiveData directly with a row that the first load never returned. This
        // checks that rows arriving on a later page still open their screen.
        activity.getSeeAllViewModel().getSearchResultsLiveData().setValue(new kotlin.Pair<>(Collections.singletonList(more), false));
        // Idling the main looper lets the observer deliver the new value and the adapter bind the
        // added row before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        row(activity.findViewById(R.id.see_all_rv), "Harbor City").performClick();
        assertEquals("Harbor City", shadowOf(activity).getNextStartedActivity().getStringExtra(TeamActivity.getTeamNameKey()));
    }
}
