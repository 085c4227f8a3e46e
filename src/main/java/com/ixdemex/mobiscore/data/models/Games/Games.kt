/*
 * Describes the mini games reply. Built with no arguments, it holds no games and settings that
 * show each game's name.
 */
package com.ixdemex.mobiscore.data.models.Games

/** The backend's mini games: the list and how the list shows them. */
data class Games(val games: List<Game> = emptyList(), val settings: Settings = Settings()) {

    data class Game(val id: Int = 0, val name: String = "", val url: String = "", val icon: String = "")

    data class Settings(val options: Options = Options())

    /** Whether the rows show the game's name under its icon. */
    data class Options(val showName: Boolean = true)
}
