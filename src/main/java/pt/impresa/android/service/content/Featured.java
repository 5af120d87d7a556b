/*
 * A nullable list: a feed without contents leaves it null rather than empty, and the getter
 * returns the held list itself.
 */
package pt.impresa.android.service.content;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Featured block of the navigation; its contents keep the feed order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Featured {
    private List<Content> contents;

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }
}
