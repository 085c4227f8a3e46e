/*
 * Stand-in backend routes for search and players: search by name across the "leagues", "teams" and
 * "players" of data.json, those lists by ids, and one player with its news, videos and profile.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class SearchRoutes {
    private static final String[] KINDS = {"league", "team", "player"};

    static void register(StubServer server) {
        // An empty query gives the popular ones; a type ("league", "team", "player") keeps that list only.
        server.route("GET", "/search", req -> {
            String query = req.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            String type = req.query.getOrDefault("type", "");
            JsonObject result = new JsonObject();
            for (String kind : KINDS) {
                JsonArray found = new JsonArray();
                for (JsonElement item : type.isEmpty() || type.equals(kind) ? server.data.getAsJsonArray(kind + "s") : new JsonArray()) {
                    JsonObject it = item.getAsJsonObject();
                    String names = (it.get("name").getAsString() + " " + it.get("nameEn").getAsString()).toLowerCase(Locale.ROOT);
                    if (query.isEmpty() ? it.get("popular").getAsBoolean() : names.contains(query)) {
                        found.add(favourite(it, kind));
                    }
                }
                result.add(kind + "s", found);
            }
            return result;
        });
        // The leagues, teams and players of the given ids ("leagues=1,2&teams=&players=7"), in the order asked.
        server.route("GET", "/lists", req -> {
            JsonObject result = new JsonObject();
            for (String kind : KINDS) {
                JsonArray found = new JsonArray();
                for (String id : req.query.getOrDefault(kind + "s", "").split(",")) {
                    JsonObject it = find(server, kind + "s", id);
                    if (it != null) {
                        found.add(favourite(it, kind));
                    }
                }
                result.add(kind + "s", found);
            }
            return result;
        });
        server.route("GET", "/players/*", req -> {
            JsonObject player = find(server, "players", req.lastSegment());
            if (player == null) {
                throw new StubServer.Refused(404, "Player not found");
            }
            JsonObject answer = player.deepCopy();
            answer.addProperty("image", player.get("logo").getAsString());
            JsonObject team = find(server, "teams", player.get("teamId").getAsString());
            if (team != null) {
                answer.add("team", favourite(team, "team"));
            }
            return answer;
        });
    }

    static JsonObject find(StubServer server, String list, String id) {
        for (JsonElement item : server.data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The fields the app's Favourite reads. */
    static JsonObject favourite(JsonObject item, String kind) {
        JsonObject fav = new JsonObject();
        for (String key : new String[]{"id", "name", "nameEn", "logo", "hasStandings"}) {
            if (item.has(key)) {
                fav.add(key, item.get(key));
            }
        }
        fav.addProperty("type", kind);
        return fav;
    }
}
