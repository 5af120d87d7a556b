/*
 * Sends the user back after an action such as login, either to a forced target class or to the
 * source activity that ActivityNavigator recorded in the current intent when its
 * auto-navigate-back flag was set. Both routes start the target with FLAG_ACTIVITY_CLEAR_TOP and
 * finish the current activity. execute reports whether a navigation was started, so a caller can
 * fall back to its own handling when it returns false.
 */
package pt.impresa.android.expresso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AutoBackNavigator {
    private final Activity activity;

    private Class<? extends Activity> forceTarget;

    public AutoBackNavigator(Activity activity) {
        this.activity = activity;
    }

    public AutoBackNavigator setForceTarget(Class<? extends Activity> forceTarget) {
        this.forceTarget = forceTarget;
        return this;
    }

    /**
     * navigated stays true on both navigating branches; each missing piece (no extras, no navigate
     * bundle, flag false) turns it false.
     */
    public boolean execute() {
        boolean navigated = true;
        if (forceTarget != null) {
            ActivityNavigator activityNavigator = new ActivityNavigator(activity, forceTarget);
            activityNavigator.addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityNavigator.setFinishSource(true);
            activityNavigator.execute();
        }
        else {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                Bundle navigateBundle = extras.getBundle(ActivityNavigator.BundleNavigationConstants.NAVIGATE);
                if (navigateBundle != null) {
                    extras.remove(ActivityNavigator.BundleNavigationConstants.NAVIGATE);
                    boolean navigateBack = navigateBundle.getBoolean(ActivityNavigator.BundleNavigationConstants.AUTO_NAVIGATE_BACK, false);
                    if (navigateBack) {
                        String source = navigateBundle.getString(ActivityNavigator.BundleNavigationConstants.SOURCE);
                        try {
                            @SuppressWarnings("unchecked")
                            Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(source);
                            final Bundle extra = navigateBundle.getBundle(ActivityNavigator.BundleNavigationConstants.EXTRA);
                            // The anonymous subclass overrides getExtra so the original caller's
                            // extra bundle travels back to the source, instead of the null extra a
                            // fresh navigator would carry.
                            ActivityNavigator activityNavigator = new ActivityNavigator(activity, target) {
                                @Override
                                protected Bundle getExtra() {
                                    return extra;
                                }
                            };
                            activityNavigator.addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activityNavigator.setFinishSource(true);
                            activityNavigator.execute();
                        } catch (ClassNotFoundException e) {
                            // An unknown class name surfaces as an unchecked exception rather than
                            // through the boolean result.
                            throw new IllegalStateException("cannot find class '" + source+ "'");
                        }
                    }
                    else {
                        navigated = false;
                    }
                }
                else {
                    navigated = false;
                }
            }
            else {
                navigated = false;
            }
        }
        return navigated;
    }
}
