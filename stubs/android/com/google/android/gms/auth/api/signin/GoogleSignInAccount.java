// Plain stand-in for Google Play services' GoogleSignInAccount (the real service isn't available
// here).
package com.google.android.gms.auth.api.signin;

/**
 * The signed-in Google account: its id token and email.
 */
public class GoogleSignInAccount {
    private final String idToken;
    private final String email;

    public GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
