/*
 * Builds and fires an Intent to a target activity, wrapping a "navigate" bundle that records the
 * source class name, the auto-navigate-back flag and an optional caller bundle. Callers chain the
 * setters and then call execute once all options are set. The receiving side reads the same keys
 * through BundleNavigationConstants, as AutoBackNavigator and ActivityNavigatorListener do. The
 * context is held weakly, so execute does nothing if it has been collected.
 */
package pt.impresa.android.expresso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ActivityNavigator {
    /**
     * Held weakly so a pending navigator does not keep an activity alive; execute silently skips
     * all work when the reference is gone.
     */
    private final WeakReference<Context> context;
    private final List<Integer> flags = new LinkedList<>();
    private boolean finishSource = false;
    private boolean autoNavigateBack = false;
    private final Class<? extends Context> source;
    private final Class<? extends Activity> target;
    private Bundle extra = null;

    public ActivityNavigator(Context context, Class<? extends Context> source, Class<? extends Activity> target) {
        this.context = new WeakReference<>(context);
        this.source = source;
        this.target = target;
    }

    public ActivityNavigator(Context context, Class<? extends Activity> target) {
        // Records the runtime class of the given context as the source used later for back
        // navigation.
        this(context, context.getClass(), target);
    }

    public ActivityNavigator setFinishSource(boolean finishSource) {
        this.finishSource = finishSource;
        return this;
    }

    public ActivityNavigator setAutoNavigateBack(boolean autoNavigateBack) {
        this.autoNavigateBack = autoNavigateBack;
        return this;
    }

    public ActivityNavigator addFlag(int flag) {
        flags.add(flag);
        return this;
    }

    public ActivityNavigator setExtra(Bundle extra) {
        this.extra = extra;
        return this;
    }

    public void execute() {
        final Context context = this.context.get();
        if (context != null) {
            Bundle bundleNavigate = new Bundle();
            // Stores the class name rather than the class so the receiving side can resolve it
            // with Class.forName.
            bundleNavigate.putString(BundleNavigationConstants.SOURCE, getSource().getName());
            bundleNavigate.putBoolean(BundleNavigationConstants.AUTO_NAVIGATE_BACK, autoNavigateBack);
            // Read through the overridable getter so a subclass can substitute the extra bundle,
            // as AutoBackNavigator does.
            Bundle extra = getExtra();
            if (extra != null) {
                bundleNavigate.putBundle(BundleNavigationConstants.EXTRA, extra);
            }

            Intent intent = new Intent(context, target);
            // Flags are OR-ed together in insertion order, so adding the same flag twice has no
            // further effect.
            for (Integer flag: flags) {
                intent.addFlags(flag);
            }
            intent.putExtra(BundleNavigationConstants.NAVIGATE, bundleNavigate);
            context.startActivity(intent);
            // Finishing is only possible when the context is an Activity; any other context just
            // starts the target.
            if (finishSource && (context instanceof Activity)) {
                ((Activity)context).finish();
            }
        }
    }

    protected Bundle getExtra() {
        return this.extra;
    }

    protected Class<? extends Context> getSource() {
        return source;
    }

    /**
     * Constants
     */
    public interface BundleNavigationConstants {
        String NAVIGATE = "navigate";
        String EXTRA = "extra";
        String SOURCE = "source";
        String AUTO_NAVIGATE_BACK = "auto-navigate-back";
    }
}
