/*
 * Bundles the values of a password request into a Jackson-bindable bean whose setters and getters
 * only store and return fields.
 */
package pt.impresa.android.service.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Extra JSON keys are ignored on read rather than rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPasswordCredentials {
    private String domainCode;
    private String userEmail;
    /**
     * Being a primitive, this flag reads false when never set, while the three Strings read null.
     */
    private boolean sendNotifications;
    private String redirectUri;

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public boolean isSendNotifications() {
        return sendNotifications;
    }

    public void setSendNotifications(boolean sendNotifications) {
        this.sendNotifications = sendNotifications;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
