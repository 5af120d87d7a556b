/*
 * Static helpers that send Google Analytics screen views and events through the application's
 * default tracker. Each call fetches the tracker from the application context and works only when
 * that context is the Expresso application; otherwise it logs and skips, and the send methods
 * return false. The shorter sendEvent and sendTransactionEvent overloads fill in nulls or fixed
 * values and delegate to the full sendEvent.
 */
package pt.impresa.android.expresso;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import pt.impresa.android.reader.expresso.Expresso;

public final class ExpressoAnalytics {
    private ExpressoAnalytics() {

    }

    public static void setUserId(Context context, String userId) {
        Tracker tracker = getTracker(context);
        if (tracker == null) {
            ILog.d("ga/userId", "tracker is null. skipping.");
            return;
        }
        // Set on the tracker itself, so the user id goes with every hit sent after this call until
        // it is set again.
        tracker.set("&uid", userId);
    }

    /**
     * Report view
     *
     * @param context
     * @param screenName
     */
    public static boolean sendScreenEvent(Context context, String screenName) {
        Tracker tracker = getTracker(context);
        if (tracker == null) {
            ILog.d("ga/screen", "tracker is null. skipping event report");
            return false;
        }

        // google tracking event
        tracker.setScreenName(screenName);
        // The screen name is set only for this hit and cleared right after sending, so later
        // events are not tagged with it.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        tracker.send(builder.build());
        tracker.setScreenName(null);
        ILog.d("ga/screen", "screenName=" + screenName);
        return true;
    }

    public static boolean sendEvent(Context context, String category, String action, String label) {
        return sendEvent(context, category, action, label, null, null);
    }

    public static boolean sendTransactionEvent(Context context, Product product, ProductAction productAction) {
        // A purchase is sent as an event with category Ecommerce, action Purchase and no label,
        // carrying the product data.
        return sendEvent(context, "Ecommerce", "Purchase", null, product, productAction);
    }

    /**
     * Report event
     *
     * @param context
     * @param category
     * @param action
     * @param label
     */
    public static boolean sendEvent(Context context, String category, String action, String label, Product product, ProductAction productAction) {
        Tracker tracker = getTracker(context);
        if (tracker == null) {
            ILog.d("ga/event", "tracker is null. skipping event report");
            return false;
        }

        // google tracking event
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);
        // Product and action are optional; when both are null the hit is a plain event.
        if (product != null) {
            builder.addProduct(product);
        }
        if (productAction != null) {
            builder.setProductAction(productAction);
        }
        tracker.send(builder.build());

        ILog.d("ga/event", "category=" + category + ", action=" + action + ", label=" + label);
        return true;
    }

    /**
     * Returns null whenever the application context is not the Expresso application.
     */
    private static Tracker getTracker(Context context) {
        Tracker result = null;
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Expresso) {
            Expresso application = (Expresso) applicationContext;
            result = application.getDefaultTracker();
        }
        return result;
    }
}
