/*
 * Drives the site home's navigation drawer through an AppHost. Each test launches the site
 * activity, keeps its drawer layout and expandable list, opens the drawer with the toolbar button
 * and taps rows by group index and title. Because the drawer only moves when its scroll is stepped
 * by hand, every open and tap is followed by computeScroll calls. After a tap, the test checks the
 * activity or outgoing intent the row produced, then goes back and reopens the drawer before the
 * next tap. The apps test first registers one installed package and its launcher activity with the
 * package manager's shadow, so one Apps row finds an app and another does not.
 */
package pt.impresa.android.reader.expresso.drawer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivityBookmarks;
import pt.impresa.android.reader.expresso.site.ActivitySite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.drawerTitles;
import static pt.impresa.android.reader.expresso.AppHost.extra;
import static pt.impresa.android.reader.expresso.AppHost.tapToolbarButton;

/**
 * The site home's drawer lists the account rows, editions, the topics the navigation API
 * serves, sections, classifieds, follow-us and apps, and each kind of row opens its target.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    /**
     * JUnit builds a new instance for each test method, so no host state carries over from one
     * test to the next.
     */
    private final AppHost host = new AppHost();
    private ActivitySite site;
    private DrawerLayout drawer;
    private ExpandableListView list;

    /**
     * Sets the three fields every other helper reads, so it must run before openDrawer or tapRow;
     * both views are found by id and cast with no null check.
     */
    private void launchSite() throws Exception {
        site = host.launch(ActivitySite.class);
        drawer = (DrawerLayout) site.findViewById(R.id.drawer_layout);
        list = (ExpandableListView) site.findViewById(R.id.navigation_drawer);
    }

    /** Opens the drawer with the toolbar's menu button. */
    private void openDrawer() throws Exception {
        // Looked up before the tap so that the condition below asks isDrawerOpen about this exact
        // view.
        View drawerView = site.findViewById(R.id.navigation_drawer);
        tapToolbarButton(site);
        // The drawer slides in as frames are drawn; Robolectric draws none, so the frames' scroll
        // steps are run here.
        assertTrue(host.run(2000, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(drawerView);
        }));
    }

    /** Taps the group's row (or else its header) showing title, and lets the drawer close. */
    private void tapRow(int group, String title) throws Exception {
        // Group is the adapter's group index (0 for the account rows, 2 for the topics, 6 for the
        // apps); the title picks the row within it.
        host.tapDrawerRow(site, group, title);
        // The condition never returns true, so this run serves only to step the drawer's closing
        // scroll, and its result is ignored.
        host.run(300, () -> {
            drawer.computeScroll();
            return false;
        });
    }

    @Test
    public void listsEverySectionAndOpensEachKindOfRow() throws Exception {
        launchSite();
        openDrawer();
        NavigationDrawerAdapter adapter = (NavigationDrawerAdapter) list.getExpandableListAdapter();
        String[] headers = {"A sua conta", "Edições", "Tópicos", "Secções", "Classificados", "Siga-nos", "Apps Impresa"};
        // Seven groups, and each group's model title must match its header in this order.
        assertEquals(headers.length, adapter.getGroupCount());
        for (int g = 0; g < headers.length; g++) {
            assertEquals(headers[g], adapter.getGroup(g).getModel().title);
        }
        assertEquals("[Iniciar Sessão, Código de acesso, Favoritos, Definições, Apoio]",
                drawerTitles(site, 0).toString());
        // Editions and topics start collapsed; the topics come from the navigation API.
        assertFalse(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(2));
        // The topics arrive from the network after launch, so the test waits for all six before
        // comparing their titles.
        assertTrue(host.run(10000, () -> drawerTitles(site, 2).size() == 6));
        assertEquals("[Política, Economia, Internacional, Sociedade, Cultura, Desporto]",
                drawerTitles(site, 2).toString());

        // An in-app screen.
        tapRow(0, "Favoritos");
        assertTrue(host.current() instanceof ActivityBookmarks);
        assertFalse(drawer.isDrawerOpen(site.findViewById(R.id.navigation_drawer)));
        // Going back returns to the site home with its drawer closed (as asserted above), so the
        // drawer is opened again before the next tap.
        host.back();
        openDrawer();

        // A site section: the site home opens on the section's address.
        tapRow(3, "Cultura");
        // url() fails unless the new top activity is another ActivitySite, then reads its url
        // extra.
        assertEquals("http://apps.news.example/cultura", url(host.current()));
        host.back();
        openDrawer();

        // A topic, once its header is tapped open.
        assertTrue(host.run(10000, () -> drawerTitles(site, 2).size() == 6));
        // Passing the group's own header title taps the header; this expands the collapsed topics
        // group.
        tapRow(2, "Tópicos");
        assertTrue(list.isGroupExpanded(2));
        tapRow(2, "Economia");
        assertEquals("http://apps.news.example/economia", url(host.current()));
        host.back();
        openDrawer();

        // An external link.
        tapRow(4, "Emprego");
        // The newest entry in host.external is the intent the row sent out of the app; it views
        // the link's address.
        Intent view = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://jobs.news.example/", view.getDataString());
    }

    @Test
    public void appsRowsOpenTheInstalledAppOrItsStorePage() throws Exception {
        String blitz = "pt.impresa.android.reader.blitzonline";
        // Registers the package as installed and gives it a launcher activity. A launcher intent
        // limited to this package then resolves, while the other Apps row's package stays unknown.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo installed = new PackageInfo();
        installed.packageName = blitz;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = blitz;
        shadowOf(packages).installPackage(installed);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = blitz;
        main.activityInfo.name = blitz + ".Main";
        shadowOf(packages).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(blitz), main);
        launchSite();
        openDrawer();
        tapRow(6, "Exame");
        // A row whose app is not installed sends a store search intent for the app's package name.
        // It is the first external intent of this test.
        assertEquals("market://search?q=pname:pt.impresapub.exame", host.external.get(0).getDataString());

        // No back is needed here: the test reopens the drawer on the same site reference it
        // launched.
        openDrawer();
        tapRow(6, "Blitz");
        // The installed app is opened by an intent whose component belongs to the registered
        // package; it is logged as the second external intent.
        assertEquals(blitz, host.external.get(1).getComponent().getPackageName());
    }

    /**
     * Fails the test unless the activity is an ActivitySite, then returns its url extra.
     */
    private static String url(android.app.Activity activity) {
        assertTrue(activity instanceof ActivitySite);
        return extra(activity, "url");
    }
}
