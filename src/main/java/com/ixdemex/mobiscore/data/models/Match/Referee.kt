/*
 * A match referee, identified by id; both fields have empty defaults.
 */
package com.ixdemex.mobiscore.data.models.Match

data class Referee(val id: Long = 0, val name: String = "")
