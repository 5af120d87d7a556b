/*
 * Either field may be null, and nothing here makes sure exactly one is set, so callers must check
 * both error and voucher themselves.
 */
package pt.impresa.android.service.voucher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to a voucher redemption: the redeemed voucher, or the error message to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseResponse {
    private PVoucher voucher;
    private String error;

    public PVoucher getVoucher() {
        return voucher;
    }

    public void setVoucher(PVoucher voucher) {
        this.voucher = voucher;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
