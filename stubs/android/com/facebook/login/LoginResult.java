// Plain stand-in for the Facebook SDK's LoginResult (the real service isn't available here).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A successful Facebook login.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
