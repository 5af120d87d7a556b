/*
 * The layout id travels in the arguments Bundle rather than in a field, so it survives the system
 * recreating the fragment.
 */
package pt.impresa.android.reader.expresso.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome pager page that only shows the layout given to newInstance.
 */
public class FragmentWelcomeGeneric extends Fragment {
    private static final String ARG_LAYOUT = "layout";

    public static Fragment newInstance(int layoutRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutRes);
        Fragment fragment = new FragmentWelcomeGeneric();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This needs the arguments set by newInstance; attachToRoot is false because the pager
        // adds the returned view to the container itself.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
    }
}
