/*
 * On the receiving activity, chooses the first fragment to show from the "navigate" bundle that
 * ActivityNavigator put in the intent, and hands it to a FragmentNavigator. Build it with the
 * static with(FragmentNavigator), chain the other with overloads for intent extras, a factory and
 * a fallback, then call execute. The factory gets the caller's extra bundle when one is present;
 * if no fragment results, the fallback runnable runs instead.
 */
package pt.impresa.android.expresso;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilevel.android.ui.FragmentNavigator;

public class ActivityNavigatorListener {
    private final FragmentNavigator fragmentNavigator;
    private Bundle intentExtras;
    private FragmentFactory fragmentFactory;
    private Runnable onEmptyTarget;

    private ActivityNavigatorListener(FragmentNavigator fragmentNavigator) {
        this.fragmentNavigator = fragmentNavigator;
    }

    /**
     * Rejects a null navigator up front because execute calls it without a check.
     */
    public static ActivityNavigatorListener with(FragmentNavigator fragmentNavigator) {
        if (fragmentNavigator == null) {
            throw new IllegalArgumentException("fragment navigator cannot be null");
        }
        return new ActivityNavigatorListener(fragmentNavigator);
    }

    public ActivityNavigatorListener with(Intent intent) {
        // Keeps only the extras, which are null when the intent carries none.
        return with(intent.getExtras());
    }

    public ActivityNavigatorListener with(Bundle intentExtras) {
        this.intentExtras = intentExtras;
        return this;
    }

    public ActivityNavigatorListener with(FragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
        return this;
    }

    public ActivityNavigatorListener with(Runnable onEmptyTarget) {
        this.onEmptyTarget = onEmptyTarget;
        return this;
    }

    public void execute() {
        Fragment target = getTarget(intentExtras);
        if (target == null) {
            if (onEmptyTarget != null) {
                onEmptyTarget.run();
            }
        } else {
            fragmentNavigator.execute(target, false);
        }
    }

    /**
     * Without a factory the result is always null. A factory that returns null for the caller's
     * extra is asked again with null, so it can supply a default; for example, extras with no
     * navigate bundle lead straight to create(null).
     */
    private Fragment getTarget(Bundle extras) {
        Fragment result = null;
        if (fragmentFactory != null) {
            if (extras != null) {
                Bundle navigateBundle = extras.getBundle(ActivityNavigator.BundleNavigationConstants.NAVIGATE);
                if (navigateBundle != null) {
                    Bundle extra = navigateBundle.getBundle(ActivityNavigator.BundleNavigationConstants.EXTRA);
                    result = fragmentFactory.create(extra);
                }
            }
            if (result == null) {
                result = fragmentFactory.create(null);
            }
        }
        return result;
    }

    public interface FragmentFactory {
        Fragment create(Bundle extra);
    }
}
