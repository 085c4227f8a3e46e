/*
 * Checks the games list against the test server's games array. Only visible games are listed, a
 * tap opens the game screen with that game's URL and name, and pull to refresh loads the list
 * again. It also covers the empty and failed cases, where a single error text view shows the
 * message and the loading shimmer is hidden. Tests edit server.data before or between loads to
 * steer what the next request returns.
 */
package com.ixdemex.mobiscore.ui.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdemex.mobiscore.AppTestSupport;
import com.ixdemex.mobiscore.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GamesActivityTest extends AppTestSupport {

    private static int count(GamesActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.gamesRV)).getAdapter().getItemCount();
    }

    /**
     * Reads the error text only while its view is visible and gives an empty string otherwise, so
     * a hidden leftover message counts as no error.
     */
    private static String error(GamesActivity activity) {
        TextView error = activity.findViewById(R.id.connection_errors_tv);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void listsTheVisibleGamesAndATapOpensThatGame() {
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class).setup().get();
        // The list fills only after the server replies, so the count is waited for; two is the
        // number of visible games in the starting data.
        waitFor(() -> count(activity) == 2);
        assertEquals("Mini games", ((TextView) activity.findViewById(R.id.game_name_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_videos).getVisibility());
        RecyclerView list = activity.findViewById(R.id.gamesRV);
        // Without a measure and layout pass the RecyclerView has bound no rows, and
        // findViewHolderForAdapterPosition would find no holder for position 1.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Keepy Uppy", ((TextView) second.findViewById(R.id.game_title_tv)).getText().toString());
        second.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://games.mobiscore.example/keepy-uppy", next.getStringExtra(GameActivity.Companion.getGameUrlKey()));
        assertEquals("Keepy Uppy", next.getStringExtra(GameActivity.Companion.getGameNameKey()));
    }

    @Test
    public void pullToRefreshLoadsTheGamesAgain() throws Exception {
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class).setup().get();
        waitFor(() -> count(activity) == 2);
        JsonObject game = new JsonObject();
        game.addProperty("id", 4);
        game.addProperty("name", "Header Duel");
        game.addProperty("url", "https://games.mobiscore.example/header");
        game.addProperty("visible", true);
        // The added game is marked visible, so a refresh must raise the count from two to three.
        server.data.getAsJsonArray("games").add(game);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.game_swipe);
        // Refreshing is turned on first, so the wait can also confirm that the screen switches the
        // indicator off once the reload ends.
        swipe.setRefreshing(true);
        swipeDown(swipe);
        waitFor(() -> count(activity) == 3 && !swipe.isRefreshing());
    }

    @Test
    public void anEmptyListShowsTheEmptyText() {
        // Hiding every game leaves nothing to list, which must give the empty-data text rather
        // than the error text.
        server.data.getAsJsonArray("games").forEach(g -> g.getAsJsonObject().addProperty("visible", false));
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class).setup().get();
        waitFor(() -> "No data available".equals(error(activity)));
        assertEquals(0, count(activity));
    }

    @Test
    public void aFailedLoadShowsItsErrorMessage() {
        // Port 1 on localhost refuses connections, so the request fails and the generic error
        // appears with the shimmer hidden.
        prefs.setBaseUrl("http://localhost:1/");
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class).setup().get();
        waitFor(() -> "Something went wrong".equals(error(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_videos).getVisibility());
    }

    @Test
    public void aRefreshThatLoadsTheGamesHidesTheEarlierError() throws Exception {
        // Without the games key the reply is treated as a failure; putting the same element back
        // lets the next refresh succeed and clear the message.
        JsonElement games = server.data.remove("games");
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class).setup().get();
        waitFor(() -> "Something went wrong".equals(error(activity)));
        server.data.add("games", games);
        swipeDown(activity.findViewById(R.id.game_swipe));
        waitFor(() -> count(activity) == 2);
        assertEquals("", error(activity));
    }
}
