package com.ixdemex.mobiscore.data.models.Videos

/** A video to play; type is one of the VideoKt VIDEO_TYPE_* codes. */
class Video(val id: Long = 0, val title: String = "", val image: String = "", val url: String = "", val type: Int = 0)
