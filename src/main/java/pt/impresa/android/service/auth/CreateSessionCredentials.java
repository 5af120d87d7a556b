/*
 * Holds the values for creating a session as a plain mutable bean: callers fill it through setters
 * and read it back through getters, with no validation or derived state between the six String
 * fields.
 */
package pt.impresa.android.service.auth;

public class CreateSessionCredentials {
    /**
     * Every field starts null and no setter checks its argument, so any mix of these fields may be
     * left unset.
     */
    private String domainCode;
    private String userEmail;
    private String userPassword;
    private String loginSystemId;
    private String loginSystemToken;
    private String name;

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

    public void setUserPassword(String password) {
        this.userPassword = password;
    }

    public String getLoginSystemId() {
        return loginSystemId;
    }

    public void setLoginSystemId(String loginSystemId) {
        this.loginSystemId = loginSystemId;
    }

    public String getLoginSystemToken() {
        return loginSystemToken;
    }

    public void setLoginSystemToken(String loginSystemToken) {
        this.loginSystemToken = loginSystemToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
