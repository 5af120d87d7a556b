/*
 * Wraps a FragmentManager and one container view id, so screens can swap the fragment shown there
 * and ask which one is current; both methods work on that same container.
 */
package com.brilevel.android.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one fragment at a time in a container view of the activity.
 */
public class FragmentNavigator {

    private final FragmentManager fragmentManager;
    private final int containerId;

    public FragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Replaces the container's fragment. With addToBackStack, back brings the previous one again.
     */
    public void execute(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit only schedules the transaction, so getCurrent called right after still returns
        // the previous fragment until the manager runs it.
        transaction.commit();
    }

    /**
     * The fragment shown in the container, or null before the first transaction has run.
     */
    public Fragment getCurrent() {
        return fragmentManager.findFragmentById(containerId);
    }
}
