package pt.impresa.android.reader.expresso.leitor.request.model;

import java.net.URI;

/**
 * Resource exposing its absolute URI, plus its publication and authorization id combined as an
 * AuthKey.
 */
public interface HateoasBean {

    URI getAbsoluteUri();

    /**
     * Gets the authorization id.
     *
     * @return the authorization id
     */
    String getAuthorizationId();

    /**
     * Gets the publication.
     *
     * @return the publication
     */
    String getPublication();

    /**
     * Gets the auth key.
     *
     * @return the auth key
     */
    AuthKey getAuthKey();
}
