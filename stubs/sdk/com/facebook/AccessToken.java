/*
 * Stand-in for the Facebook SDK's AccessToken (the SDK's login can't be had here): the token a
 * Facebook sign-in hands to the app, and the one the SDK holds as signed in.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Keeps the token in memory only, while the SDK also saves it for later launches.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
