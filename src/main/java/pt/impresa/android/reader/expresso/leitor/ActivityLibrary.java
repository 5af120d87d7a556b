/*
 * Shows the library screen: once the base reader activity is created, it hands a FragmentLibrary
 * for the current domain to the fragment navigator and reports a screen view.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.os.Bundle;

import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.library.FragmentLibrary;

public class ActivityLibrary extends BaseActivityReader {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentNavigator().execute(FragmentLibrary.newInstance(getDomain()), false);

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_reader_library));
    }

    /**
     * Only defers to the base class and adds no behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
