// Plain stand-in for the Facebook SDK's AccessToken (the real service isn't available here).
package com.facebook;

/**
 * A Facebook access token. The current one is the last token a login returned, kept until
 * LoginManager.logOut().
 */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    /**
     * Token only; the SDK's constructor also requires app and user ids.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
