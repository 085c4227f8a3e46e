/*
 * A match venue with its city; every field has an empty default.
 */
package com.ixdemex.mobiscore.data.models.Match

data class Venue(val id: Long = 0, val name: String = "", val city: String = "")
