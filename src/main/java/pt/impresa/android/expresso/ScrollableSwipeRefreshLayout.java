/*
 * Swipe-refresh layout whose check for whether its child can scroll up can be handed to a
 * callback, for content the inherited check cannot judge. With no callback set it falls back to
 * the parent class's behaviour.
 */
package pt.impresa.android.expresso;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollableSwipeRefreshLayout extends ExpressoSwipeRefreshLayout {
    private ScrollUpCallback scrollUpCallback;

    public ScrollableSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollUpCallback(ScrollUpCallback scrollUpCallback) {
        this.scrollUpCallback = scrollUpCallback;
    }

    @Override
    public boolean canChildScrollUp() {
        // Once a callback is set, its answer fully replaces the inherited check.
        if (scrollUpCallback != null) {
            return scrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        else {
            return super.canChildScrollUp();
        }
    }

    /**
     * Callback required for canChildScrollUp.
     */
    public interface ScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }
}
