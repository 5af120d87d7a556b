/*
 * Shows a list of issue summaries as a tabbed pager, with one tab and one FragmentSingleIssue page
 * per model, in list order. newInstance sets the list, the saved-state bundle carries it across
 * recreation, and onCreateView reads it to build both the tabs and the pages. Two listeners keep
 * the tab strip and the pager in step: a page selection selects the tab at the same position, and
 * a tab selection moves the pager there with animation. Tabs and pages are added in the same loop,
 * so position i refers to the same model in both.
 */
package pt.impresa.android.reader.expresso.leitor.semanario;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.model.IdpIssueSummaryModel;
import pt.impresa.android.reader.expresso.leitor.summary.FragmentSingleIssue;

public class FragmentSemanario extends Fragment {

    private ViewPager pager;

    private TabLayout tabLayout;

    private List<IdpIssueSummaryModel> models;

    public FragmentSemanario() {

    }

    public static FragmentSemanario newInstance(List<IdpIssueSummaryModel> models) {
        FragmentSemanario fragment = new FragmentSemanario();
        // The list goes straight into the field rather than into the fragment arguments, so only
        // onSaveInstanceState and onCreate keep it across recreation.
        fragment.models = models;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the list saved under the same "models" key after the fragment is recreated,
        // before any later save needs it, even when no view is created in between.
        if (savedInstanceState != null) {
            models = savedInstanceState.getParcelableArrayList("models");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list is copied into an ArrayList because the Bundle method takes that type, whatever
        // list implementation newInstance received.
        outState.putParcelableArrayList("models", new ArrayList<>(models));

        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_leitor_semanario, container, false);

        FragmentSemanarioPagerAdapter adapter = new FragmentSemanarioPagerAdapter(getChildFragmentManager());

        pager = (ViewPager) layout.findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getTabAt returns null for a position with no tab, hence the check. Selecting the
                // tab also fires onTabSelected, which calls setCurrentItem for the page already
                // shown.
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null)
                    tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // tabLayout is assigned after the page listener that reads it, which is fine because that
        // listener reads the field only when it runs. Both fields are set before the adapter is
        // attached.
        tabLayout = (TabLayout) layout.findViewById(R.id.tabsLayout);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each model adds one tab labelled from getLabel and one page, so tab index and page index
        // stay aligned. models must be non-null here.
        for (IdpIssueSummaryModel model : models) {

            TabLayout.Tab tab = tabLayout.newTab().setText(model.getLabel());
            tabLayout.addTab(tab);

            FragmentSingleIssue target = FragmentSingleIssue.newInstance(model);
            adapter.add(target);
        }

        // The adapter is attached only after every page has been added, so the pager sees the full
        // page count from the start.
        pager.setAdapter(adapter);

        return layout;
    }
}
