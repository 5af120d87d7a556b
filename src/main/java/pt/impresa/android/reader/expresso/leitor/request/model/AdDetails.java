/*
 * Maps one JSON flag and skips unknown properties; a page whose ad data leaves out enabled reads
 * as false, because the field is a primitive boolean.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Ad data of a page. An enabled one marks the whole page as an ad.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdDetails {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
