/*
 * Supplies the welcome pages to the pager: three generic pages built from fixed layouts, then the
 * finish page. All four are created once in the constructor and kept in that order.
 */
package pt.impresa.android.reader.expresso.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.LinkedList;
import java.util.List;

import pt.impresa.android.reader.expresso.R;

public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The fragments are built up front, and getItem returns these same instances rather than new
     * ones.
     */
    private final List<Fragment> fragments = new LinkedList<>();

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);

        fragments.add(FragmentWelcomeGeneric.newInstance(R.layout.fragment_welcome_1));
        fragments.add(FragmentWelcomeGeneric.newInstance(R.layout.fragment_welcome_2));
        fragments.add(FragmentWelcomeGeneric.newInstance(R.layout.fragment_welcome_3));
        fragments.add(FragmentWelcomeFinishState.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions give null instead of throwing; with four pages, position 4 or -1
        // gives null.
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
