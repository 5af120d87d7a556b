/*
 * Read by Jackson, which skips unknown properties; all three fields are nullable and are kept
 * exactly as received.
 */
package pt.impresa.android.service.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The user of a Session. properties holds free-form values such as "name" and "disqusPayload";
 * it stays null when the JSON has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    private String uuid;
    private String email;
    /**
     * Keys and values are both Strings, and getProperties returns the held map itself, so a
     * caller's changes to it change this user.
     */
    private Map<String, String> properties;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
