/*
 * Checks small model helpers without an Android runtime: building a notification from a map of
 * strings, the rule that id 0 means empty for referee, venue and league, and Gson filling only the
 * suggestion lists present in the JSON. Each test builds its input inline and reads results back
 * through the getters, so no state passes between tests.
 */
package com.ixdemex.mobiscore.data.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ixdemex.mobiscore.data.models.FCM.NotificationData;
import com.ixdemex.mobiscore.data.models.FCM.NotificationDataKt;
import com.ixdemex.mobiscore.data.models.Match.Referee;
import com.ixdemex.mobiscore.data.models.Match.RefereeKt;
import com.ixdemex.mobiscore.data.models.Match.Venue;
import com.ixdemex.mobiscore.data.models.Match.VenueKt;
import com.ixdemex.mobiscore.data.models.table.League;
import com.ixdemex.mobiscore.data.models.table.LeagueKt;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ModelHelpersTest {

    @Test
    public void aPayloadFillsEachFieldOfTheNotification() {
        // Every payload value arrives as a string, so id "42" and type "3" must come back parsed
        // as the long 42 and the int 3.
        Map<String, String> payload = new HashMap<>();
        payload.put("title", "Goal");
        payload.put("body", "1 - 0");
        payload.put("id", "42");
        payload.put("type", "3");
        payload.put("action", "open");
        payload.put("action_description", "Open match");
        payload.put("media", "http://localhost/i.png");
        NotificationData data = NotificationDataKt.toGeneralNotification(payload);
        assertEquals("Goal", data.getTitle());
        assertEquals("1 - 0", data.getBody());
        assertEquals(42L, data.getId());
        assertEquals(3, data.getType());
        assertEquals("open", data.getAction());
        assertEquals("Open match", data.getActionDescription());
        assertEquals("http://localhost/i.png", data.getMedia());
    }

    @Test
    public void absentKeysKeepTheDefaults() {
        Map<String, String> payload = new HashMap<>();
        payload.put("title", "Only a title");
        NotificationData data = NotificationDataKt.toGeneralNotification(payload);
        // A freshly constructed NotificationData supplies the expected defaults, so the test
        // follows any change to them instead of hard-coding them.
        NotificationData defaults = new NotificationData();
        assertEquals("Only a title", data.getTitle());
        assertEquals(defaults.getBody(), data.getBody());
        assertEquals(defaults.getId(), data.getId());
        assertEquals(defaults.getType(), data.getType());
        assertEquals(defaults.getMedia(), data.getMedia());
    }

    @Test
    public void idZeroIsEmptyAndAnyOtherIdIsSet() {
        // Only an id of exactly 0 counts as empty; a negative id such as -3 still counts as set,
        // and so does any positive one.
        assertTrue(RefereeKt.isEmpty(new Referee(0, "")));
        assertFalse(RefereeKt.isEmpty(new Referee(-3, "")));
        assertTrue(VenueKt.isEmpty(new Venue(0, "", "")));
        assertFalse(VenueKt.isEmpty(new Venue(9, "", "")));
        assertTrue(LeagueKt.isEmpty(new League(0, "", "", false)));
        assertFalse(LeagueKt.isEmpty(new League(5, "", "", false)));
    }

    @Test
    public void suggestionsKeepEmptyListsForAbsentKeys() {
        // The JSON carries only team_ids, so the league, match and player lists must stay at their
        // empty defaults rather than become null.
        Suggestions suggestions = new Gson().fromJson("{\"team_ids\":[4,5]}", Suggestions.class);
        assertEquals(2, suggestions.getTeamIds().size());
        assertTrue(suggestions.getLeagueIds().isEmpty());
        assertTrue(suggestions.getMatchIds().isEmpty());
        assertTrue(suggestions.getPlayerIds().isEmpty());
    }
}
