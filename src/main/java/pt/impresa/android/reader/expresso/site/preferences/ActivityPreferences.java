/*
 * Hosts the settings as a header-based preference activity. onCreate reports a screen-view
 * analytics event, onPostCreate styles the action bar, and onBuildHeaders loads the header list
 * from an XML resource. A fragment opened from those headers must pass isValidFragment, which
 * admits only a fixed set of preference fragment classes. The action bar's home button is mapped
 * to back navigation.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import java.util.List;

import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.reader.expresso.R;

public class ActivityPreferences extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_settings));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setupActionBar("Definições");
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(getPreferenceHeaders(), target);
    }

    /**
     * Chooses the headers resource by brand. With brand fixed to "google", the case-insensitive
     * comparison with "samsung" is false, so R.xml.preference_headers is the resource returned.
     */
    private int getPreferenceHeaders() {
        String brand = "google";
        return ("samsung".equalsIgnoreCase(brand))?R.xml.samsung_preference_headers:R.xml.preference_headers;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startWithFragment(String fragmentName, Bundle args, Fragment resultTo, int resultRequestCode) {
        super.startWithFragment(fragmentName, args, resultTo, resultRequestCode);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        return super.onPreferenceStartFragment(caller, pref);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the listed fragment classes may be started from a header; any other name returns
        // false. The Samsung clause also needs the literal "samsung" to equal "google" ignoring
        // case, which never holds, so that fragment is refused.
        return NotificationsPreferenceFragment.class.getName().equals(fragmentName)
                ||
                AboutPreferenceFragment.class.getName().equals(fragmentName)
                || NewslettersPreferences.class.getName().equals(fragmentName)
                ||
                (
                    SamsungPreferenceFragment.class.getName().equals(fragmentName)
                    &&
                    "samsung".equalsIgnoreCase("google")
                );
    }

    /**
     * Sets the given title, a back arrow as the home indicator, up navigation and the default
     * typeface on the support action bar.
     */
    private void setupActionBar(String title) {
        ExpressoActionBar.builder(this).withTitle(title)
                .withActionBar(getSupportActionBar())
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .withTypeface(Typeface.DEFAULT).setup(getLayoutInflater());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean consumed;
        switch(item.getItemId()) {
            // The home arrow acts like the back button rather than navigating to a parent
            // activity; every other item is left to the superclass.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
}
