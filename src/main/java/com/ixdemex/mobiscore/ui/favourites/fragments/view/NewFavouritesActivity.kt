/*
 * Holds the FavouriteType names shared by the view models and the table screen, and builds the
 * Intent that opens the picker.
 */
package com.ixdemex.mobiscore.ui.favourites.fragments.view

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The favourites picker; here only a screen that opens, with what its callers use. */
class NewFavouritesActivity : AppCompatActivity() {

    /** The kinds of favourite; the value is how the server and the screens name the kind. */
    enum class FavouriteType(val value: String) {
        /**
         * Stored favourites are matched against these strings, so changing a value changes every
         * such comparison.
         */
        LEAGUE("league"), TEAM("team"), PLAYER("player")
    }

    /**
     * createIntent puts its arguments under the extras keys "type" and "flag".
     */
    companion object {
        /** Opens the picker on the given FavouriteType value. */
        fun createIntent(context: Context, type: String, flag: Boolean): Intent =
                Intent(context, NewFavouritesActivity::class.java).putExtra("type", type).putExtra("flag", flag)
    }
}
