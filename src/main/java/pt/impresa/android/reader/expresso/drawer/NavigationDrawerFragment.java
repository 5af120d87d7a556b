/*
 * Builds its list in code, and setUp later binds it to a DrawerLayout, to the container view the
 * drawer opens and to an adapter, so setUp must follow onCreateView. Clicking a child records it
 * as selected, closes the drawer and then calls the row's listener with its model. The home button
 * and isDrawerOpen work on the same container view. Opening and closing the drawer also rebuild
 * the options menu through drawerListener.
 */
package pt.impresa.android.reader.expresso.drawer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.brilevel.android.ui.listview.model.ListRowItem;

/**
 * The drawer of the site and reader screens: shows the NavigationDrawerAdapter and hands a row's
 * click to that row's listener. The toolbar's home button opens and closes it.
 */
public class NavigationDrawerFragment extends Fragment {

    private ExpandableListView listView;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private NavigationDrawerAdapter adapter;

    /**
     * The toolbar actions depend on whether the drawer is open, so the menu is rebuilt on each
     * change.
     */
    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            getActivity().supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            getActivity().supportInvalidateOptionsMenu();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment is not offered menu events, and onOptionsItemSelected
        // would never see the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ExpandableListView(inflater.getContext());
        listView.setBackgroundColor(Color.WHITE);
        // The headers draw their own indicator.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> row = adapter.getChild(groupPosition, childPosition);
                // The selection is stored before the listener runs, so the listener can already
                // read it.
                adapter.setSelectedChild(row);
                drawerLayout.closeDrawer(fragmentContainerView);
                if (row.getOnItemClickListener() != null) {
                    row.getOnItemClickListener().onClick(row.getModel());
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        return listView;
    }

    /**
     * Called on every resume with a new adapter. Groups whose header is expanded are opened.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, NavigationDrawerAdapter adapter) {
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.adapter = adapter;
        // setUp runs on every resume, so the listener is removed first to keep it from being
        // registered twice.
        drawerLayout.removeDrawerListener(drawerListener);
        drawerLayout.addDrawerListener(drawerListener);

        listView.setAdapter(adapter);
        // A new adapter shows every group collapsed, so the groups flagged as expanded are opened
        // again.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroup(i).isExpanded()) {
                listView.expandGroup(i);
            }
        }
    }

    public boolean isDrawerOpen() {
        // This is false before setUp, while there is no DrawerLayout yet.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void toggleDrawer() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(fragmentContainerView);
        } else {
            drawerLayout.openDrawer(fragmentContainerView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's home button; any other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
