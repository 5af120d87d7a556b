/*
 * Mutable tree node for one piece of content: a type, a uri, free-form attributes and styles, plus
 * child lists of related, aside and ad contents. Each of the three child-list getters creates an
 * empty LinkedList on first read when none is stored, so callers can add children to the returned
 * list directly without a null check. Attributes, type and uri get no such default and stay null
 * until set.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IDPContent {

    private IDPContentType type;
    private String uri;
    private List<IDPContent> relatedContent;
    private List<IDPContent> asideContents;
    private List<IDPAdContent> adContents;
    /**
     * Values are raw Lists, so their element types are not checked here.
     */
    private Map<String, List> attributes;
    /**
     * Starts as the shared immutable empty list, so adding through getStyles throws
     * UnsupportedOperationException until setStyles supplies another list.
     */
    private List<String> styles = Collections.emptyList();

    public Map<String, List> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, List> attributes) {
        this.attributes = attributes;
    }

    public List<String> getStyles() {
        return styles;
    }

    public void setStyles(List<String> styles) {
        this.styles = styles;
    }

    public IDPContentType getType() {
        return type;
    }

    public void setType(IDPContentType type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public List<IDPContent> getRelatedContent() {
        // The lazy creation also covers a null passed to setRelatedContent: the next read builds a
        // fresh empty list and keeps it.
        if (relatedContent == null) {
            relatedContent = new LinkedList<IDPContent>();
        }
        return relatedContent;
    }

    public void setRelatedContent(List<IDPContent> relatedContent) {
        this.relatedContent = relatedContent;
    }

    public List<IDPContent> getAsideContents() {
        if (asideContents == null) {
            asideContents = new LinkedList<IDPContent>();
        }
        return asideContents;
    }

    public void setAsideContents(List<IDPContent> asideContents) {
        this.asideContents = asideContents;
    }

    public List<IDPAdContent> getAdContents() {
        if (adContents == null) {
            adContents = new LinkedList<IDPAdContent>();
        }
        return adContents;
    }

    public void setAdContents(List<IDPAdContent> adContents) {
        this.adContents = adContents;
    }
}
