/*
 * Models a followed item whose identity is its type plus its id. Because of this,
 * FavouritesRepository can remove a stored favourite by passing a freshly built copy.
 */
package com.ixdemex.mobiscore.data.models.Favourites

/**
 * A league, team or player the user can follow. Two are the same favourite when their type and id
 * match, whatever else they carry, so favourites from the device and from the server can be merged.
 */
class Favourite(
        val id: Long = 0,
        /** A NewFavouritesActivity.FavouriteType value. */
        val type: String = "",
        val name: String? = null,
        val nameEn: String? = null,
        val logo: String? = null,
        var isFavourite: Boolean = false,
        val hasStandings: Boolean = false
) {
    override fun equals(other: Any?) = other is Favourite && other.id == id && other.type == type

    /**
     * Uses only id and type, the same as equals, so hash sets and maps find a favourite by those
     * two alone.
     */
    override fun hashCode() = 31 * id.hashCode() + type.hashCode()
}
