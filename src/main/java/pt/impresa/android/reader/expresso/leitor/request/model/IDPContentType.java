package pt.impresa.android.reader.expresso.leitor.request.model;

public enum IDPContentType {
    /**
     * Order matters. fromDefinitionCode takes the first substring match, so ADCONTAINER must stay
     * ahead of AD.
     */
    LINK("link"),
    PDF("application/pdf"),
    SVG("svg"),
    AUDIO("audio/"),
    IMAGE("picture"),
    VIDEO("videoimpresa"),
    ASIDE("IDP-Aside"),
    POPUP("IDP-Popup"),
    SLIDESHOW("gallery"),
    PARAGRAPH("text"),
    IFRAME("externalcontent"),
    ADCONTAINER("adcontainer"),
    AD("ad"),
    MEDIA("media"),
    MICROARTICLE("microarticle");

    private final String definitionCode;

    private IDPContentType(String definitionCode) {
        this.definitionCode = definitionCode;
    }

    public String getDefinitionCode() {
        return definitionCode;
    }

    /**
     * Lowercases the code and returns the first constant whose definition code, lowercased too, it
     * contains. "audio/mpeg" gives AUDIO, "adcontainer" gives ADCONTAINER and "IDP-Aside" gives
     * ASIDE. Null or no match gives MEDIA.
     */
    public static IDPContentType fromDefinitionCode(String code) {
        if (code != null) {
            for (IDPContentType type : IDPContentType.values()) {
                if (code.toLowerCase().contains(type.definitionCode.toLowerCase())) {
                    return type;
                }
            }

            return IDPContentType.MEDIA;
        }

        return IDPContentType.MEDIA;
    }
}
