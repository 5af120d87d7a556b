/*
 * Fragment that shows an error message: newInstance stores the text in a field, and onCreateView
 * inflates the layout and writes that text into its text view.
 */
package pt.impresa.android.reader.expresso;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentErrorLoading extends Fragment {

    private String errorMessage;

    public static FragmentErrorLoading newInstance(String errorMessage) {
        FragmentErrorLoading errorLoadingFragment = new FragmentErrorLoading();
        errorLoadingFragment.errorMessage = errorMessage;
        return errorLoadingFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_loading_error, container, false);
        TextView errorMessageView = (TextView) layout.findViewById(R.id.errorMessage);
        // A null message leaves the text view empty.
        errorMessageView.setText(errorMessage);
        return layout;
    }
}
