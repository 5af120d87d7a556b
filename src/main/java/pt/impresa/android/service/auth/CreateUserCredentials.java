/*
 * Carries the data for creating a user as a mutable bean that Jackson can bind from JSON; each
 * setter stores its argument unchanged and each getter returns it, so the object keeps no state
 * beyond its eight fields.
 */
package pt.impresa.android.service.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped during deserialization instead of raising an error, so extra
 * keys in the input do not break binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateUserCredentials {
    private String domainCode;
    private String userEmail;
    private String userPassword;
    private String redirectUri;
    /**
     * These four flags are primitives, so they default to false and stay false when the JSON omits
     * them; the is-prefixed getters still expose them under the bare field names.
     */
    private boolean utilizationTerms;
    private boolean privacyTerms;
    private boolean sendNotifications;
    private boolean generateSession;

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

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public boolean isUtilizationTerms() {
        return utilizationTerms;
    }

    public void setUtilizationTerms(boolean utilizationTerms) {
        this.utilizationTerms = utilizationTerms;
    }

    public boolean isPrivacyTerms() {
        return privacyTerms;
    }

    public void setPrivacyTerms(boolean privacyTerms) {
        this.privacyTerms = privacyTerms;
    }

    public boolean isSendNotifications() {
        return sendNotifications;
    }

    public void setSendNotifications(boolean sendNotifications) {
        this.sendNotifications = sendNotifications;
    }

    public boolean isGenerateSession() {
        return generateSession;
    }

    public void setGenerateSession(boolean generateSession) {
        this.generateSession = generateSession;
    }
}
