package pt.impresa.android.reader.expresso.leitor.request.model;

/**
 * Name and relative URI of a section. The fields are protected so subclasses can assign them
 * directly.
 */
public class IDPSectionSummary {

    private static final long serialVersionUID = 1L;

    protected String name;
    /**
     * A relative URI string, unlike the absolute URIs on pages and issues.
     */
    protected String relativeUri;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the relativeUri property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRelativeUri() {
        return relativeUri;
    }

    /**
     * Sets the value of the relativeUri property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRelativeUri(String value) {
        this.relativeUri = value;
    }

}
