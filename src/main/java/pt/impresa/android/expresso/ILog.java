/*
 * Thin wrapper over android.util.Log that prefixes tags with a fixed application tag. Overloads
 * taking a category log under that tag, a colon and the category; the one-argument overloads pass
 * the fixed tag itself as the category, so it appears on both sides of the colon.
 */
package pt.impresa.android.expresso;

import android.util.Log;

public final class ILog {
    private static final String TAG       = "impresa/expresso";
    private static final String TAG_SEPARATOR = ":";

    private ILog() {

    }

    public static void d(String msg) {
        d(TAG, msg, null);
    }

    public static void d(Throwable tr) {
        d(TAG, null, tr);
    }

    public static void d(String category, String msg) {
        d(category, msg, null);
    }

    /**
     * Chosen over the category form whenever the second argument is a Throwable, so it logs under
     * the bare tag, as in ILog.e(message, exception).
     */
    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    /**
     * For example, d("ga/event", "x") logs under impresa/expresso:ga/event.
     */
    public static void d(String category, String msg, Throwable tr) {
        Log.d(TAG + TAG_SEPARATOR + category, msg, tr);
    }

    public static void e(String msg) {
        e(TAG, msg, null);
    }

    public static void e(Throwable tr) {
        e(TAG, null, tr);
    }

    public static void e(String category, String msg) {
        e(category, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void e(String category, String msg, Throwable tr) {
        Log.e(TAG + TAG_SEPARATOR + category, msg, tr);
    }
}
