/*
 * String constants kept in the companion object, so callers read them as AppConfig.scheme and so
 * on without creating an instance; nothing here builds or parses a link itself.
 */
package com.ixdemex.mobiscore.utils

/** The parts of the app's share links and deep links. */
class AppConfig {
    companion object {
        val scheme = "mobiscore"
        val host = "app.mobiscore"
        /** The A/B test page. */
        val path = "abtest"
        val teamPath = "team"
        val playerPath = "player"
        val tablePath = "table"
        val idParam = "id"
        val playerIdParam = "player_id"
        val dateParam = "date"
        val tabParam = "tab"
        /**
         * A query key; compareTab below holds the same text as a tab value.
         */
        val compareParam = "compare"
        val matchesTab = "matches"
        val newsTab = "news"
        val standingsTab = "standings"
        val videosTab = "videos"
        val playersTab = "players"
        val compareTab = "compare"
        val profileTab = "profile"
    }
}
