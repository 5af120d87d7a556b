/*
 * Shows the activity_welcome_samsung layout and, like WelcomeActivity, names ActivitySite as the
 * activity to open after login through the getOnLoginTarget hook of ExpressoActivity.
 */
package pt.impresa.android.reader.expresso.welcome;

import android.app.Activity;
import android.os.Bundle;

import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySite;

public class SamsungWelcomeActivity extends ExpressoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_samsung);
    }

    @Override
    protected Class<? extends Activity> getOnLoginTarget() {
        return ActivitySite.class;
    }
}
