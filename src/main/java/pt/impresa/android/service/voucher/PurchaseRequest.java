/*
 * Four string fields set by the caller before the body is written. None is checked or trimmed
 * here, so an empty or null voucher code goes out as given. @JsonIgnoreProperties only affects
 * reading such a body back, when unknown properties are skipped.
 */
package pt.impresa.android.service.voucher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a voucher redemption.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseRequest {
    /**
     * Each of the four values is a plain string with no format enforced, identifiers included.
     */
    private String userId;
    private String domainCode;
    private String campaignCode;
    private String voucherCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public String getCampaignCode() {
        return campaignCode;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }
}
