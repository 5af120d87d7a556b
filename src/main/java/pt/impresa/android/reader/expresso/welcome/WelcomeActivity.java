/*
 * Hosts the paged welcome flow: a ViewPager fed by WelcomePagerAdapter with a CircleIndicator
 * bound to it to show the current page. Back presses step back through the pages, and ActivitySite
 * is the login target.
 */
package pt.impresa.android.reader.expresso.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySite;

public class WelcomeActivity extends ExpressoActivity {

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        mPager = (ViewPager) findViewById(R.id.pager_welcome);
        mPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
    }

    @Override
    public void onBackPressed() {
        // Back moves one page toward the start, so page 2 goes to page 1. Only on the first page
        // does the default back behavior run.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected Class<? extends Activity> getOnLoginTarget() {
        return ActivitySite.class;
    }
}
