/*
 * Its companion builds the Intent that opens a league with its id, name, logo, favourite flag and
 * standings flag.
 */
package com.ixdemex.mobiscore.ui.league

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The league screen; here only a screen that opens, with what its callers use. */
class LeagueActivity : AppCompatActivity() {

    companion object {
        /**
         * name and logo may be null and are then stored as null extras.
         */
        fun createIntent(context: Context, id: Long, name: String?, logo: String?, isFavourite: Boolean, hasStandings: Boolean): Intent =
                Intent(context, LeagueActivity::class.java)
                        .putExtra("league_id", id)
                        .putExtra("league_name", name)
                        .putExtra("league_logo", logo)
                        .putExtra("is_favourite", isFavourite)
                        .putExtra("has_standings", hasStandings)
    }
}
