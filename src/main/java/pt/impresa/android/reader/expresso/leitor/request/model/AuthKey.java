/*
 * Pairs a publication with an authorization id as a value object whose equality and hash code both
 * depend on the two fields, so it works as a map key or set element; either field may be null.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

public class AuthKey {

    private String publication;

    private String authorizationId;

    /**
     * Leaves both fields null until the setters run.
     */
    public AuthKey() {
    }

    public AuthKey(String publication, String authorizationId) {
        this.publication = publication;
        this.authorizationId = authorizationId;
    }

    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public String getAuthorizationId() {
        return authorizationId;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthKey authKey = (AuthKey) o;

        // Two null ids count as equal, while a null id never equals a non-null one; the
        // publication check below follows the same rule.
        if (authorizationId != null ? !authorizationId.equals(authKey.authorizationId) : authKey.authorizationId != null)
            return false;
        if (publication != null ? !publication.equals(authKey.publication) : authKey.publication != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds both fields with the usual 31 multiplier, null counting as 0, so equal keys hash
        // equally; for example both fields null gives 31 * 0 + 0 = 0.
        int result = publication != null ? publication.hashCode() : 0;
        result = 31 * result + (authorizationId != null ? authorizationId.hashCode() : 0);
        return result;
    }
}
