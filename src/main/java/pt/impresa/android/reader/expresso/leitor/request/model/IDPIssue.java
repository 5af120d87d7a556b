/*
 * Issue record bound from JSON with unknown properties ignored; it extends a summary type, gives
 * id and modification date as an IDPObject, and gives publication, authorization id, auth key and
 * absolute URI as a HateoasBean. The absolute URI and link are held as strings and parsed only
 * when read, so a bad value fails in the getter, not in the setter. Because getAuthorizationId and
 * getAuthKey carry @JsonIgnore, Jackson leaves the authorization id out of binding and it has to
 * be filled by setAuthorizationId. Of the lists, only prices has a default value.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IDPIssue extends IDPIssueSummary implements IDPObject, HateoasBean {

    private String code;

    private String domainCode;

    private Integer id;

    private Date lastModifiedDate;

    private String publication;

    private String description;

    private Integer segmentCount;

    private String absoluteUri;

    private String coverUri;

    private List<IDPPrice> prices;

    private String authorizationId;

    private List<IDPSegment> segments;

    /**
     * Untyped permission map bound to the JSON name _perms through get_perms and set_perms.
     */
    private Map<String, Object> _perms;

    private boolean published;

    /**
     * prices begins as an immutable empty list, so getPrices is non-null but rejects additions
     * until setPrices replaces it; segments gets no default and stays null until set.
     */
    public IDPIssue() {
        prices = Collections.emptyList();
    }

    @Override
    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAbsoluteUri(String absoluteUri) {
        this.absoluteUri = absoluteUri;
    }

    /**
     * URI.create parses afresh on each call and throws NullPointerException when absoluteUri was
     * never set, or IllegalArgumentException on a malformed string.
     */
    @Override
    public URI getAbsoluteUri() {
        return URI.create(absoluteUri);
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public List<IDPPrice> getPrices() {
        return prices;
    }

    public void setPrices(List<IDPPrice> prices) {
        this.prices = prices;
    }

    public Integer getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(Integer segmentCount) {
        this.segmentCount = segmentCount;
    }

    @Override
    @JsonIgnore
    public String getAuthorizationId() {
        return authorizationId;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    @Override
    @JsonIgnore
    public AuthKey getAuthKey() {
        // Builds a new AuthKey on each call from the current fields, so two issues with the same
        // publication and authorization id yield equal keys.
        return new AuthKey(publication, authorizationId);
    }

    public List<IDPSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<IDPSegment> segments) {
        this.segments = segments;
    }

    public Map<String, Object> get_perms() {
        return _perms;
    }

    public void set_perms(Map<String, Object> _perms) {
        this._perms = _perms;
    }

    private String link;

    public URI getLink() {
        // Same parsing as getAbsoluteUri: a null or malformed link throws here, at read time.
        return URI.create(link);
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Concrete subclass of ArrayList<IDPIssue>, giving Jackson a non-generic target type for a
     * JSON array of issues.
     */
    public static class IDPIssuesResponse extends ArrayList<IDPIssue> {
    }
}
