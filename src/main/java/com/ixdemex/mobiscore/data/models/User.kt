package com.ixdemex.mobiscore.data.models

import com.google.gson.annotations.SerializedName

/** The signed-in user as the backend returns it. */
data class User(
        val id: Long = 0,
        val name: String = "",
        val email: String = "",
        @SerializedName("token")
        val token: String = ""
)
