/*
 * Models one newsletter entry as a Jackson-bindable bean, and pairs it with a list type so that a
 * JSON array of such entries can be read in one call.
 */
package pt.impresa.android.service.newsletter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsletterInfo {
    /**
     * Boxed so that a missing id stays null rather than becoming 0.
     */
    private Integer newsletterId;
    private String newsletterName;
    private String newsletterCode;
    private String newsletterState;
    private String publicationName;

    public Integer getNewsletterId() {
        return newsletterId;
    }

    public void setNewsletterId(Integer newsletterId) {
        this.newsletterId = newsletterId;
    }

    public String getNewsletterName() {
        return newsletterName;
    }

    public void setNewsletterName(String newsletterName) {
        this.newsletterName = newsletterName;
    }

    public String getNewsletterCode() {
        return newsletterCode;
    }

    public void setNewsletterCode(String newsletterCode) {
        this.newsletterCode = newsletterCode;
    }

    public String getNewsletterState() {
        return newsletterState;
    }

    public void setNewsletterState(String newsletterState) {
        this.newsletterState = newsletterState;
    }

    public String getPublicationName() {
        return publicationName;
    }

    public void setPublicationName(String publicationName) {
        this.publicationName = publicationName;
    }

    /**
     * A named subclass fixes the element type in its superclass signature, which Jackson can read
     * back despite erasure, so passing this class lets it build NewsletterInfo elements instead of
     * maps.
     */
    public static class NewslettersResponse extends ArrayList<NewsletterInfo> {
    }
}
