// Plain stand-in for Google Analytics' Tracker (the real service isn't available here).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its set fields and adds them to every hit. Sent hits are logged and kept in SENT_HITS,
 * in order, for a run or test to read.
 */
public class Tracker {
    /** Every hit sent by any tracker, oldest first. */
    public static final List<Map<String, String>> SENT_HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static final String TAG = "Tracker";

    private final Map<String, String> fields = new HashMap<>();

    Tracker() {
    }

    /**
     * A null value clears the field.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setAppName(String appName) {
        set("&an", appName);
    }

    /**
     * The hit is the tracker's fields overlaid with the given params; null params are left out.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                hit.put(param.getKey(), param.getValue());
            }
        }
        SENT_HITS.add(Collections.unmodifiableMap(hit));
        Log.i(TAG, "hit " + hit);
    }
}
