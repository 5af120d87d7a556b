/*
 * Sends an activity up to the parent named in the manifest, either by rebuilding that parent's
 * task stack or by returning to the parent already in the current task.
 */
package com.brilevel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

/**
 * Up navigation to the parent activity declared in the manifest.
 */
public class NavUtilillities {

    /**
     * With recreateTask the parent's task is built anew (e.g. when the screen was opened from
     * outside the app); otherwise the activity returns to the existing parent.
     */
    public static void navigateUp(Activity activity, boolean recreateTask) {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (recreateTask) {
            // The parents of upIntent are added before it, so back from the parent follows the
            // manifest's chain of parents.
            TaskStackBuilder.create(activity)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            NavUtils.navigateUpTo(activity, upIntent);
        }
    }
}
