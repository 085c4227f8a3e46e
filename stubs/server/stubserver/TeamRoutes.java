/*
 * Stand-in backend routes for the team screen and the table: a team of data.json's "teams" with the
 * data of its tabs (its "matches", its "teamPages" news and videos, its "players", its league table
 * counted from the finished matches), a team's badge drawn in its colour, and the matches of a day.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Registers the team page, badge and daily match routes; matches and standings are derived from
 * the shared data on each request rather than stored.
 */
final class TeamRoutes {
    static void register(StubServer server) {
        server.route("GET", "/team/*", req -> {
            JsonObject team = find(server.data.getAsJsonArray("teams"), "id", req.lastSegment());
            if (team == null) {
                throw new StubServer.Refused(404, "Team not found");
            }
            long id = team.get("id").getAsLong();
            JsonObject header = team.deepCopy();
            header.addProperty("type", "team");
            // The logo points back at this server's badge route, which answers 404 for a team
            // without a teamPages entry.
            header.addProperty("logo", server.url() + "team/logo/" + id);
            JsonObject page = find(server.data.getAsJsonArray("teamPages"), "teamId", String.valueOf(id));
            JsonObject answer = new JsonObject();
            answer.add("team", header);
            answer.add("matches", matches(server, req.zone, m -> side(m, "home") == id || side(m, "away") == id));
            // Without a teamPages entry the news and videos tabs get empty arrays instead of
            // failing.
            answer.add("news", page == null ? new JsonArray() : page.get("news"));
            answer.add("videos", page == null ? new JsonArray() : page.get("videos"));
            JsonArray players = new JsonArray();
            // Stored player objects go out as they are; handle deep-copies the answer before
            // localizing names, so the data isn't changed.
            for (JsonElement player : server.data.getAsJsonArray("players")) {
                if (player.getAsJsonObject().get("teamId").getAsLong() == id) {
                    players.add(player);
                }
            }
            answer.add("players", players);
            // The table is rebuilt from the league's finished matches on every call.
            answer.add("standings", standings(server, team.get("leagueId").getAsLong()));
            return answer;
        });
        // The badge: a square in the team's colour, so the screen can tint its header from it.
        server.route("GET", "/team/logo/*", req -> {
            JsonObject page = find(server.data.getAsJsonArray("teamPages"), "teamId", req.lastSegment());
            if (page == null) {
                throw new StubServer.Refused(404, "No logo");
            }
            // 48 by 48 pixels of one colour, read from the page's "color" string through
            // Color.decode.
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Color color = Color.decode(page.get("color").getAsString());
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                // A failure to encode the image becomes a 500 refusal carrying its message.
                throw new StubServer.Refused(500, e.getMessage());
            }
            return png.toByteArray();
        });
        // The matches that kick off on a day, date=yyyy-MM-dd, in the app's zone.
        server.route("GET", "/matches", req -> {
            // Compared with the date after the shift into the app's zone, so a 23:30 UTC kick-off
            // asked for from UTC+2 counts on the next day; a missing date matches nothing.
            String date = req.query.getOrDefault("date", "");
            return matches(server, req.zone, m -> m.get("date").getAsString().equals(date));
        });
    }

    /**
     * Sees each match after its date and time were moved into the zone.
     */
    private interface Filter {
        boolean keep(JsonObject match);
    }

    /** The matches the filter keeps, with the date and time of their kick-off (UTC in the data) in the zone. */
    private static JsonArray matches(StubServer server, ZoneId zone, Filter filter) {
        JsonArray found = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray("matches")) {
            // Each match is deep-copied so rewriting its date and time leaves the stored one
            // unchanged.
            JsonObject match = element.getAsJsonObject().deepCopy();
            // Date and time are joined as an ISO local date-time, read as UTC and moved to the
            // zone: a 23:30 time in zone +02:00 becomes 01:30 on the following day.
            ZonedDateTime kickOff = LocalDateTime.parse(match.get("date").getAsString() + "T" + match.get("time").getAsString())
                    .atZone(ZoneOffset.UTC).withZoneSameInstant(zone);
            match.addProperty("date", kickOff.toLocalDate().toString());
            match.addProperty("time", kickOff.toLocalTime().toString());
            // The filter runs after the shift, so date filters compare local dates.
            if (filter.keep(match)) {
                found.add(match);
            }
        }
        return found;
    }

    private static long side(JsonObject match, String side) {
        // The team id on the home or away side.
        return match.getAsJsonObject(side).get("id").getAsLong();
    }

    /** The league's table from its finished matches: 3 points a win, 1 a draw; by points, then goal difference. */
    private static JsonArray standings(StubServer server, long leagueId) {
        // One row per team, indexed as the trailing comment lists; LinkedHashMap keeps the order
        // in which teams first appear.
        Map<Long, int[]> rows = new LinkedHashMap<>(); // played, won, drawn, lost, for, against, points
        Map<Long, String> names = new LinkedHashMap<>();
        // UTC here because only league and status matter, not the kick-off day.
        for (JsonElement element : matches(server, ZoneOffset.UTC, m -> m.getAsJsonObject("league").get("id").getAsLong() == leagueId
                && m.get("status").getAsString().equals("finished"))) {
            JsonObject match = element.getAsJsonObject();
            // Each match is counted twice, once from each side, so both teams get a row.
            for (String[] sides : new String[][]{{"home", "away"}, {"away", "home"}}) {
                JsonObject us = match.getAsJsonObject(sides[0]);
                int scored = us.get("goals").getAsInt();
                int conceded = match.getAsJsonObject(sides[1]).get("goals").getAsInt();
                names.put(us.get("id").getAsLong(), us.get("name").getAsString());
                int[] row = rows.computeIfAbsent(us.get("id").getAsLong(), k -> new int[7]);
                row[0]++;
                // Index 1 is a win, 2 a draw, 3 a loss: a 2-1 home win adds won and 3 points to
                // home, lost and 0 points to away.
                row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
                row[4] += scored;
                row[5] += conceded;
                row[6] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
            }
        }
        List<Long> order = new ArrayList<>(rows.keySet());
        // Points descending, then goal difference descending: at 7 points each, a +4 side goes
        // above a +2 side; List.sort is stable, so full ties keep first-appearance order.
        order.sort((a, b) -> rows.get(a)[6] != rows.get(b)[6] ? rows.get(b)[6] - rows.get(a)[6]
                : (rows.get(b)[4] - rows.get(b)[5]) - (rows.get(a)[4] - rows.get(a)[5]));
        JsonArray table = new JsonArray();
        String[] keys = {"played", "won", "drawn", "lost", "goalsFor", "goalsAgainst", "points"};
        for (Long id : order) {
            JsonObject row = new JsonObject();
            // Positions run 1, 2, 3 by list order, so tied teams still get distinct positions.
            row.addProperty("position", table.size() + 1);
            row.addProperty("teamId", id);
            row.addProperty("name", names.get(id));
            // keys follows the index order of the int arrays, so key i takes row[i].
            for (int i = 0; i < keys.length; i++) {
                row.addProperty(keys[i], rows.get(id)[i]);
            }
            table.add(row);
        }
        return table;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement item : list) {
            // Matches the field's string form exactly, so a numeric id 7 matches "7"; the first
            // hit wins.
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }
}
