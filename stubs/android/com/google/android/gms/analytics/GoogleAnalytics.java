// Plain stand-in for Google Analytics (the real service isn't available here).
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers. Hits are kept and logged at once, so the dispatch period is only stored.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private int localDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        this.localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
