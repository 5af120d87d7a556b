// Plain stand-in for Google Analytics' HitBuilders (the real service isn't available here).
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hit maps, keyed with Measurement Protocol names ("&t" hit type, "&ec" event
 * category, "&ea" event action, "&el" event label, "&pr1.." product, "&pa".. product action).
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();
        private int productCount;

        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        /**
         * Products are numbered from 1: "&pr1id", "&pr1nm", ...
         */
        public EventBuilder addProduct(Product product) {
            productCount++;
            for (Map.Entry<String, String> field : product.getFields().entrySet()) {
                hit.put("&pr" + productCount + field.getKey(), field.getValue());
            }
            return this;
        }

        public EventBuilder setProductAction(ProductAction productAction) {
            hit.putAll(productAction.getFields());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
