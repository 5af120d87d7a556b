/*
 * Adds only the page list to what IDPSectionSummary holds; a section whose JSON has no pages keeps
 * a null list, not an empty one.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Section of a segment with its pages, in reading order. Unknown JSON properties are dropped
 * instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IDPSection extends IDPSectionSummary {

    private List<IDPPage> pages;

    public List<IDPPage> getPages() {
        return pages;
    }

    public void setPages(List<IDPPage> pages) {
        this.pages = pages;
    }
}
