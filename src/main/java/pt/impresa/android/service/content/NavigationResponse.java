/*
 * Has a single nullable field; a response without featured leaves it null, so code that reaches
 * the contents must check both levels.
 */
package pt.impresa.android.service.content;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The site's header navigation; only its featured block is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NavigationResponse {
    private Featured featured;

    public Featured getFeatured() {
        return featured;
    }

    public void setFeatured(Featured featured) {
        this.featured = featured;
    }
}
