/*
 * Hosts the main site web view inside a navigation drawer layout. onCreate builds the start
 * fragment from the launch intent through a FragmentNavigator, which the later callbacks use to
 * find the current fragment for reloading and back handling. onPause and onResume share a drawer
 * adapter and a stored pause timestamp: a pause writes the time, and a resume at least five
 * seconds later reloads the page. Back presses, from the key or the system callback, go first to a
 * current fragment that implements BackPressedListener, and the options menu opens the summary
 * screen for one of two domains.
 */
package pt.impresa.android.reader.expresso.site;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brilevel.android.ui.FragmentNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.ActivityNavigatorListener;
import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.MenuItemConfigurer;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.drawer.NavigationDrawerAdapter;
import pt.impresa.android.reader.expresso.drawer.NavigationDrawerFragment;
import pt.impresa.android.reader.expresso.leitor.ActivitySummary;

public class ActivitySite extends ExpressoActivity {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout drawerLayout;
    private FragmentNavigator fragmentNavigator;

    /**
     * Created in onResume and released in onPause, so it is non-null only while the activity is
     * resumed.
     */
    private NavigationDrawerAdapter drawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_site);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        // Fragments are placed in R.id.container; getCurrent on this navigator is how onResume,
        // onBackPressed and onKeyDown find the web view.
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), R.id.container);
        // The builder is only configured here: setup is called after execute, and the factory
        // below registers the created fragment as its click listener.
        final ExpressoActionBar expressoActionBar = ExpressoActionBar.builder(this)
                .withToolbar(toolbar)
                .withTitleRes(R.string.menu_expresso_long);

        ActivityNavigatorListener.with(fragmentNavigator)
                .with(getIntent()).with(new ActivityNavigatorListener.FragmentFactory() {
            @Override
            public Fragment create(Bundle extra) {
                FragmentSiteWebView fragment = null;

                if (extra != null) {

                    // The extras carry query parameters as a key list plus a bundle of string
                    // values. Both must exist and the list must be non-empty, else queryParameters
                    // stays null. Example: keys [a, b] with bundle {a=1, b=2} give the map a→1,
                    // b→2; a key absent from the bundle maps to null.
                    ArrayList<String> queryParameterKeys = extra.getStringArrayList("queryParameterKeys");
                    Bundle queryParametersBundle = extra.getBundle("queryParameters");
                    Map<String, String> queryParameters = null;
                    if (queryParameterKeys != null && !queryParameterKeys.isEmpty() && queryParametersBundle != null) {
                        queryParameters = new HashMap<String, String>(queryParameterKeys.size());
                        for (String key : queryParameterKeys) {
                            queryParameters.put(key, queryParametersBundle.getString(key));
                        }
                    }

                    String url = extra.getString("url");

                    fragment = FragmentSiteWebView.newInstance(url, queryParameters, new ExpressoWebViewPageLoadedAdapter(ActivitySite.this));
                }

                // Covers launches without extras by loading the default start address with no
                // parameters.
                if (fragment == null) {
                    fragment = FragmentSiteWebView.newInstance("http://apps.news.example", null, new ExpressoWebViewPageLoadedAdapter(ActivitySite.this));
                }

                // Whichever fragment is created, including the default one, becomes the toolbar's
                // click listener.
                expressoActionBar.withClickListener(fragment);

                return fragment;
            }
        }).execute();

        expressoActionBar.setup(getLayoutInflater());

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_site));
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new adapter is built on each resume because onPause drops the previous one.
        drawerAdapter = new NavigationDrawerAdapter(this);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, drawerAdapter);

        // The timestamp written in onPause decides whether to refresh. A resume 3 s after pausing
        // gives 3000 < 5000 ms and keeps the page; 7 s gives 7000 and reloads it. With no stored
        // value the fallback 0 makes the difference the whole current time, so the reload runs.
        final long time = SharedPreferencesUtils.readLong(this, "time", 0);
        if (System.currentTimeMillis() - time >= 5 * 1000) {
            // The timestamp is cleared only when the threshold is met; after a short pause it
            // stays until the next onPause overwrites it.
            SharedPreferencesUtils.remove(this, "time");

            final Fragment currentFragment = fragmentNavigator.getCurrent();

            // Only the web view fragment supports reload; any other current fragment is left as it
            // is.
            if (currentFragment instanceof FragmentSiteWebView) {
                ((FragmentSiteWebView)currentFragment).reload();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The adapter is told about the pause before the reference is dropped.
        drawerAdapter.onPause();
        drawerAdapter = null;

        // Read back in onResume to measure how long the activity was paused.
        SharedPreferencesUtils.writeLong(this, "time", System.currentTimeMillis());
    }

    @Override
    public void onBackPressed() {
        final Fragment currentFragment = fragmentNavigator.getCurrent();
        // The fragment gets the first chance; returning true skips the default back behaviour.
        if (currentFragment instanceof BackPressedListener) {
            boolean backPressedHandled = ((BackPressedListener) currentFragment).onBackPressed();
            if (backPressedHandled) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer instead of opening the options menu.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                mNavigationDrawerFragment.toggleDrawer();
                return true;
            // There is no break: if the fragment does not consume back, control falls through to
            // default and the superclass handles the key.
            case KeyEvent.KEYCODE_BACK:
                final Fragment currentFragment = fragmentNavigator.getCurrent();
                if (currentFragment instanceof BackPressedListener) {
                    boolean backPressedHandled = ((BackPressedListener) currentFragment).onBackPressed();
                    if (backPressedHandled) {
                        return true;
                    }
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open nothing is inflated and the superclass result is returned.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.site, menu);

            // Font, colour and inflater are set once on this configurer, which the two chains
            // below reuse, each with its own text, size and click listener.
            MenuItemConfigurer menuItemConfigurer = MenuItemConfigurer.with(this)
                    .setFont("ExpressoTextoRegular.otf")
                    .setFontColor(R.color.toolbar_options_color)
                    .setLayoutInflater(getLayoutInflater());

            menuItemConfigurer
                    .setText(getString(R.string.menu_diario_short).toUpperCase())
                    .setFontSize(22)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle extra = new Bundle();
                            // Both buttons launch ActivitySummary and differ only in the domain
                            // extra; this one passes the diario domain string.
                            extra.putString("domain", getString(R.string.domain_expressodiario));
                            new ActivityNavigator(ActivitySite.this, ActivitySummary.class)
                                    .setExtra(extra)
                                    .execute();
                        }
                    })
                    .configure(menu.findItem(R.id.action_diario));

            menuItemConfigurer
                    .setText(getString(R.string.menu_semanario_short).toUpperCase())
                    .setFontSize(22)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle extra = new Bundle();
                            extra.putString("domain", getString(R.string.domain_expresso));
                            new ActivityNavigator(ActivitySite.this, ActivitySummary.class)
                                    .setExtra(extra)
                                    .execute();
                        }
                    })
                    .configure(menu.findItem(R.id.action_semanario));

            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only logs the item id; all handling is left to the superclass.
        ILog.d("site/options", "item=" + item.getItemId());

        return super.onOptionsItemSelected(item);
    }

}
