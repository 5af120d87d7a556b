/*
 * Extends IDPSegmentSummary with the segment's identity, dates, links, authorization data and,
 * when fetched alone, its sections. The URI-valued properties are stored as strings and parsed
 * only when read, so a malformed value fails at the getter rather than during deserialization. Its
 * overridden accessors let it be handled through IDPObject and HateoasBean.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * Segment of an issue. In an issue it carries no sections; fetched on its own it carries its
 * sections and their pages. Unknown JSON properties are dropped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IDPSegment extends IDPSegmentSummary implements IDPObject, HateoasBean {

    /**
     * Boxed, so a segment without an id reads back as null rather than 0.
     */
    private Integer id;

    private Date lastModifiedDate;

    private String publication;

    private String description;

    private String coverUri;

    private String absoluteUri;

    private String link;

    private String authorizationId;

    private List<IDPSection> sections;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    @Override
    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public void setAbsoluteUri(String absoluteUri) {
        this.absoluteUri = absoluteUri;
    }

    /**
     * URI.create throws IllegalArgumentException on a malformed string and NullPointerException
     * while absoluteUri is unset.
     */
    @Override
    public URI getAbsoluteUri() {
        return URI.create(absoluteUri);
    }

    /**
     * Null when the segment has no link.
     */
    public URI getLink() {
        // Unlike getAbsoluteUri this checks for null first; a malformed non-null link still makes
        // URI.create throw IllegalArgumentException.
        return link == null ? null : URI.create(link);
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    @JsonIgnore
    public String getAuthorizationId() {
        return authorizationId;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    /**
     * Builds a new AuthKey on each call from publication and authorization id.
     */
    @Override
    @JsonIgnore
    public AuthKey getAuthKey() {
        // Because the key is built on each call, later changes to publication or authorizationId
        // show up in the next key; @JsonIgnore keeps this derived value out of the written JSON.
        return new AuthKey(publication, authorizationId);
    }

    public List<IDPSection> getSections() {
        return sections;
    }

    public void setSections(List<IDPSection> sections) {
        this.sections = sections;
    }
}
