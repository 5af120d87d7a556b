/*
 * Four nullable strings and one flag, filled by Jackson with unknown properties skipped. Unlike
 * SubscriptionsStatus it sets no include rule of its own, so a written entry follows the mapper's
 * default for null fields.
 */
package pt.impresa.android.service.gcm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One topic of a SubscriptionsStatus. status is a primitive, so a missing value reads as false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicSubscriptionStatus {
    private String domain;
    private String type;
    private String code;
    private String label;
    private boolean status;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Jackson maps this getter to the property "status", because boolean getters follow the isX
     * naming.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
