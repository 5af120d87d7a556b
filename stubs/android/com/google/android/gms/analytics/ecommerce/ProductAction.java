// Plain stand-in for Google Analytics' ecommerce ProductAction (the real service isn't available
// here).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * The action of an ecommerce hit ("&pa") and its transaction fields.
 */
public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        fields.put("&ti", transactionId);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        fields.put("&ta", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("&tr", String.valueOf(revenue));
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        fields.put("&tt", String.valueOf(tax));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        fields.put("&ts", String.valueOf(shipping));
        return this;
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
