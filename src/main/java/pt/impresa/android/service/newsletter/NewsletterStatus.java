/*
 * Read by Jackson with unknown properties skipped; key and description stay null when absent. An
 * instance built with only the constructor reads as not subscribed and not public.
 */
package pt.impresa.android.service.newsletter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A newsletter and whether the user is subscribed to it. The two flags are primitives, so a
 * missing value reads as false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsletterStatus {
    private String key;
    private String description;
    private boolean status;
    private boolean publicState;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Boolean getters use is naming, so Jackson maps isStatus and isPublicState to the properties
     * "status" and "publicState".
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isPublicState() {
        return publicState;
    }

    public void setPublicState(boolean publicState) {
        this.publicState = publicState;
    }
}
