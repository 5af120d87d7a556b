/*
 * Page record bound from JSON with unknown properties ignored: name, order, template, description,
 * cover and pre-title, its articles and ads, raw attributes, and links to its issue, segment and
 * section held as summary objects rather than full ones. Like IDPIssue it is both an IDPObject and
 * a HateoasBean, storing absoluteUri as text that is parsed into a URI on each read and keeping
 * the authorization id and auth key out of Jackson binding. Unlike IDPContent, none of its lists
 * is created on demand, so articles, ads and attributes are null until set.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IDPPage implements IDPObject, HateoasBean {

    private Integer id;

    private Date lastModifiedDate;

    private String publication;

    private String absoluteUri;

    private String uri;

    private String name;

    /**
     * Boxed, so null means no order was given, whereas the primitive shareable below defaults to
     * false.
     */
    private Integer order;

    private String coverUri;

    private boolean shareable;

    private String description;

    private String template;

    private List<IDPArticle> articles;

    /**
     * Values are raw Lists, as in IDPContent, so element types are unchecked.
     */
    private Map<String, List> attributes;

    private List<IDPAdContent> ads;

    private String authorizationId;

    private AdDetails pub;

    /**
     * The issue is kept as an IDPIssueSummary, the supertype of IDPIssue, so either kind can be
     * stored here.
     */
    private IDPIssueSummary issue;

    private IDPSegmentSummary segment;

    private IDPSectionSummary section;

    private String preTitle;

    private Map<String, Object> _perms;

    public List<IDPArticle> getArticles() {
        return articles;
    }

    public void setArticles(List<IDPArticle> articles) {
        this.articles = articles;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Returns null when no order was set, and unboxing that value, for example in a numeric
     * comparison, throws NullPointerException.
     */
    public Integer getOrder() {
        return order;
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

    public void setPublication(String publication) {
        this.publication = publication;
    }

    @Override
    public String getPublication() {
        return publication;
    }

    public void setAbsoluteUri(String absoluteUri) {
        this.absoluteUri = absoluteUri;
    }

    /**
     * Parses on each call and throws when absoluteUri is null or malformed.
     */
    @Override
    public URI getAbsoluteUri() {
        return URI.create(absoluteUri);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public String getDescription() {
        return description;
    }

    public void setPreTitle(String preTitle){
        this.preTitle = preTitle;
    }

    public String getPreTitle(){
        return preTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public AdDetails getPub() {
        return pub;
    }

    public void setPub(AdDetails pub) {
        this.pub = pub;
    }

    public List<IDPAdContent> getAds() {
        return ads;
    }

    public void setAds(List<IDPAdContent> ads) {
        this.ads = ads;
    }

    public Map<String, List> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, List> attributes) {
        this.attributes = attributes;
    }

    @Override
    @JsonIgnore
    public String getAuthorizationId() {
        return authorizationId;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    @Override
    @JsonIgnore
    public AuthKey getAuthKey() {
        // Builds a new key on each call; if authorizationId is null, the key still equals any
        // other key with the same publication and a null id.
        return new AuthKey(publication, authorizationId);
    }

    public void setIssue(IDPIssueSummary issue) {
        this.issue = issue;
    }


    public IDPIssueSummary getIssue() {
        return issue;
    }

    public void setSegment(IDPSegmentSummary segment) {
        this.segment = segment;
    }

    public IDPSegmentSummary getSegment() {
        return segment;
    }

    public void setSection(IDPSectionSummary section) {
        this.section = section;
    }

    public IDPSectionSummary getSection() {
        return section;
    }

    /**
     * Untyped permission map bound to the JSON name _perms.
     */
    public Map<String, Object> get_perms() {
        return _perms;
    }

    public void set_perms(Map<String, Object> _perms) {
        this._perms = _perms;
    }
}
