/*
 * Filled by Jackson, which skips unknown properties; both fields are nullable, and link is kept as
 * plain text that is never parsed or checked here.
 */
package pt.impresa.android.service.content;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One featured item: its title and the site link it points to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
