/*
 * Holds string keys for three social networks, in a single shared holder whose private constructor
 * prevents any other instance.
 */
package com.ixdemex.mobiscore.data.models.social;

public final class SocialLinks {
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String INSTAGRAM = "Instagram";
    public static final SocialLinks INSTANCE = new SocialLinks();

    private SocialLinks() {
    }
}
