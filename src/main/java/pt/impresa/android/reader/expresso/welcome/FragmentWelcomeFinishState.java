/*
 * Shows the last welcome page. Building its view marks the user as welcomed in shared preferences
 * and points the first nested FragmentAuthEntrar found at ActivitySite. Its close button opens
 * ActivitySite through an ActivityNavigator with setFinishSource(true). Activity results this
 * fragment receives are handed on to each of its child fragments.
 */
package pt.impresa.android.reader.expresso.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.auth.FragmentAuthEntrar;
import pt.impresa.android.reader.expresso.site.ActivitySite;

public class FragmentWelcomeFinishState extends Fragment {

    public static Fragment newInstance() {
        return new FragmentWelcomeFinishState();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_finish, container, false);

        // The child fragments are scanned each time the view is created, and only the first
        // FragmentAuthEntrar gets the forced target. If no such child is attached, the loop does
        // nothing.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FragmentAuthEntrar) {
                FragmentAuthEntrar fragmentAuthEntrar = (FragmentAuthEntrar) fragment;
                fragmentAuthEntrar.setForceTarget(ActivitySite.class);
                break;
            }
        }

        // The welcomed flag is written as soon as this page's view is built, not when close is
        // pressed, so reaching this page is enough to set it.
        SharedPreferencesUtils.writeBoolean(getActivity(), R.string.pref_welcomed, true);

        View actionClose = layout.findViewById(R.id.action_close);
        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // @formatter:off
                new ActivityNavigator(getActivity(), ActivitySite.class)
                        .setFinishSource(true)
                        .execute();
                // @formatter:on
            }
        });

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each child fragment gets the same request code, result code and data, so a nested
        // fragment such as the auth one can handle results of requests it started.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
