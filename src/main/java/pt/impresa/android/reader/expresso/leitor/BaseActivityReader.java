/*
 * Hosts the reader screens. It reads the publication domain from the nested "navigate" then
 * "extra" bundles of the launching intent, builds the toolbar, the navigation drawer and a
 * fragment navigator over the container view, and exposes the domain, the navigator and a loading
 * overlay to the code running inside it. The drawer adapter exists only between onResume and
 * onPause and is rebuilt and handed to the drawer fragment on each resume. While the drawer is
 * closed, the options menu shows two publication switches. Each switch's label and color depend on
 * whether it matches the current domain, and tapping the one that does not match starts
 * ActivitySummary for the other domain.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.brilevel.android.ui.FragmentNavigator;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.MenuItemConfigurer;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.drawer.NavigationDrawerAdapter;
import pt.impresa.android.reader.expresso.drawer.NavigationDrawerFragment;
import pt.impresa.android.reader.expresso.site.ActivitySite;

public class BaseActivityReader extends ExpressoActivity {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private NavigationDrawerAdapter drawerAdapter;
	private FragmentNavigator fragmentNavigator;
	private String domain;
	private View loadingContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader_general);
		// Each getter in this chain expects the bundle above it to be present. The domain string
		// is later compared with equalsIgnoreCase in getItemLabel, getItemColor and the menu
		// listeners, so it has to be non-null.
		domain = getIntent().getExtras().getBundle("navigate").getBundle("extra").getString("domain");
		ILog.d("reader","domain="+domain);

		setupAppBar();

		loadingContainer = findViewById(R.id.loadingContainer);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
				R.id.navigation_drawer);
		// Fragments shown through this navigator are placed in the R.id.container view; code
		// hosted here reaches it through getFragmentNavigator.
		fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), R.id.container);
	}

	@Override protected void onResume() {
		super.onResume();
		// A new adapter is built on each resume, since onPause drops the previous one, and setUp
		// is called again each time to attach it to the drawer layout.
		drawerAdapter = new NavigationDrawerAdapter(this);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), drawerAdapter);
	}

	@Override protected void onPause() {
		super.onPause();
		// The adapter is told of the pause and then dropped, so the field is null while the
		// activity is paused until onResume builds the next one.
		drawerAdapter.onPause();
		drawerAdapter = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		switch (keyCode) {
			// The hardware menu key opens or closes the drawer instead of the options menu, and
			// the event is consumed.
			case KeyEvent.KEYCODE_MENU:
				mNavigationDrawerFragment.toggleDrawer();
				return true;
			default:
				return super.onKeyDown(keyCode, evt);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// With the drawer open the publication items are not inflated and the superclass decides
		// the menu.
		if (!isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.diario, menu);

			String fontName = "ExpressoTextoRegular.otf";
			int fontColor = R.color.toolbar_options_color;
			// The font, base color and inflater are set once here and reused for both items below;
			// text, size, color and listener are set again for each item before configure.
			MenuItemConfigurer menuItemConfigurer = MenuItemConfigurer.with(this)
					.setFont(fontName)
					.setFontColor(fontColor)
					.setLayoutInflater(getLayoutInflater());

			menuItemConfigurer.setText(getItemLabel(R.id.action_diario))
					.setFontSize(22)
					.setFontColor(getItemColor(R.id.action_diario))
					.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// Tapping the item of the publication already shown (compared ignoring
							// case) does nothing; otherwise the summary screen opens for the daily
							// domain.
							if (!getDomain().equalsIgnoreCase(getString(R.string.domain_expressodiario))) {
								Bundle extra = new Bundle();
								extra.putString("domain", getString(R.string.domain_expressodiario));
								new ActivityNavigator(BaseActivityReader.this, ActivitySummary.class).setExtra(extra)
										.execute();
							}
						}
					}).configure(menu.findItem(R.id.action_diario));

			menuItemConfigurer.setText(getItemLabel(R.id.action_semanario))
					.setFontSize(22)
					.setFontColor(getItemColor(R.id.action_semanario))
					.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// Same rule as the daily item, applied to the weekly domain.
							if (!getDomain().equalsIgnoreCase(getString(R.string.domain_expresso))) {
								Bundle extra = new Bundle();
								extra.putString("domain", getString(R.string.domain_expresso));
								new ActivityNavigator(BaseActivityReader.this, ActivitySummary.class).setExtra(extra)
										.execute();
							}
						}
					}).configure(menu.findItem(R.id.action_semanario));
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Gives the long label for the item whose domain is the current one and the short label for
	 * the other, both upper-cased. For example, with the daily domain current, the daily item
	 * reads menu_diario_long and the weekly item reads menu_semanario_short. Any other item id
	 * gives null.
	 */
	private String getItemLabel(int itemId) {
		String expressodiario = getString(R.string.domain_expressodiario);
		String expresso = getString(R.string.domain_expresso);
		if (itemId == R.id.action_diario) {
			return getString(domain.equalsIgnoreCase(expressodiario)
					? R.string.menu_diario_long : R.string.menu_diario_short).toUpperCase();
		} else if (itemId == R.id.action_semanario) {
			return getString(domain.equalsIgnoreCase(expresso)
					? R.string.menu_semanario_long : R.string.menu_semanario_short).toUpperCase();
		}
		return null;
	}

	/**
	 * The item for the current domain stays white and the other takes toolbar_options_color; ids
	 * other than the two items also stay white. The result is a color resource id, not a resolved
	 * color value.
	 */
	private int getItemColor(int itemId) {
		int color = android.R.color.white;
		String expressodiario = getString(R.string.domain_expressodiario);
		String expresso = getString(R.string.domain_expresso);
		if (itemId == R.id.action_diario) {
			if (!domain.equalsIgnoreCase(expressodiario)) {
				color = R.color.toolbar_options_color;
			}
		} else if (itemId == R.id.action_semanario) {
			if (!domain.equalsIgnoreCase(expresso)) {
				color = R.color.toolbar_options_color;
			}
		}
		return color;
	}

	protected boolean isDrawerOpen() {
		return mNavigationDrawerFragment.isDrawerOpen();
	}

	public String getDomain() {
		return domain;
	}

	public FragmentNavigator getFragmentNavigator() {
		return fragmentNavigator;
	}

	/**
	 * GONE hides the loading overlay and also removes it from layout, rather than only making it
	 * invisible.
	 */
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			loadingContainer.setVisibility(View.VISIBLE);
		} else {
			loadingContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Toolbar with the short title resource at text size 30; tapping it navigates to ActivitySite.
	 */
	protected void setupAppBar() {
		ExpressoActionBar.builder(this)
				.withToolbar((Toolbar) findViewById(R.id.toolbar))
				.withTitleRes(R.string.menu_expresso_short)
				.withTextSize(30)
				.withClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						new ActivityNavigator(BaseActivityReader.this, ActivitySite.class).execute();
					}
				})
				.setup(getLayoutInflater());
	}

}
