/*
 * Jackson fills both fields through the setters and skips unknown properties; either one stays
 * null when the response leaves it out, so callers must check before use.
 */
package pt.impresa.android.service.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Session returned by the sso API on login or account creation: its token and the signed-in user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Session {
    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
