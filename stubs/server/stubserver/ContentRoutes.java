package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Games list, A/B tests and social links of the stand-in backend. */
final class ContentRoutes {
    static void register(StubServer server) {
        // The games that are switched on, with the options the list shows them by.
        server.route("GET", "/games", req -> {
            JsonArray games = new JsonArray();
            for (JsonElement game : server.data.getAsJsonArray("games")) {
                if (game.getAsJsonObject().get("visible").getAsBoolean()) {
                    games.add(game);
                }
            }
            JsonObject settings = new JsonObject();
            settings.add("options", server.data.get("games_options"));
            JsonObject answer = new JsonObject();
            answer.add("games", games);
            answer.add("settings", settings);
            return answer;
        });
        // Every A/B test; the app shows only the visible ones.
        server.route("GET", "/abtests", req -> server.data.getAsJsonArray("abtests"));
        server.route("GET", "/social-links", req -> server.data.getAsJsonObject("social_links"));
    }
}
