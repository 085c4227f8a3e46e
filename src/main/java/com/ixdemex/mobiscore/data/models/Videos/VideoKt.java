/*
 * Integer codes for the three video kinds: Twitter, MP4 and web.
 */
package com.ixdemex.mobiscore.data.models.Videos;

public final class VideoKt {
    public static final int VIDEO_TYPE_TWITTER = 1;
    public static final int VIDEO_TYPE_MP4 = 2;
    public static final int VIDEO_TYPE_WEB = 3;
}
