/*
 * Application class that builds one analytics Tracker on the first request and then reuses it; the
 * method is synchronized, so concurrent callers share a single instance.
 */
package pt.impresa.android.reader.expresso;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Expresso extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Hits are queued locally and dispatched every 300 seconds.
            analytics.setLocalDispatchPeriod(300);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.setAppName(getString(R.string.google_analytics_appname));
        }
        return mTracker;
    }

}
