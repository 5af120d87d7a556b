/*
 * Hosts the password recovery form, FragmentAuthRecoverPwd, in the container of the shared
 * activity_auth layout. Its toolbar has its own title and a back arrow. One analytics screen event
 * is sent when the screen opens. The toolbar's back arrow acts as the back key.
 */
package pt.impresa.android.reader.expresso.auth;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brilevel.android.ui.FragmentNavigator;

import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.reader.expresso.R;

public class ActivityAuthRecoverPwd extends ExpressoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        ExpressoActionBar.builder(this)
                .withToolbar((Toolbar) findViewById(R.id.toolbar))
                .withTitleRes(R.string.title_activity_recover_pwd)
                .withTypeface(Typeface.DEFAULT)
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .setup(getLayoutInflater());
        // The fragment goes into R.id.container of the shared activity_auth layout.
        FragmentNavigator fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), R.id.container);
        fragmentNavigator.execute(FragmentAuthRecoverPwd.newInstance(), false);
        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_recover_pwd));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The up arrow is treated as back and reported handled; other items fall to the parent.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
