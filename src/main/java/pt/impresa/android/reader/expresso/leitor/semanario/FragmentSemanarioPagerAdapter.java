/*
 * Backs a ViewPager with a list that callers fill through add, normally before the adapter is
 * attached. A position maps straight to a list index, so page order is the order of the add calls.
 */
package pt.impresa.android.reader.expresso.leitor.semanario;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with one page per added fragment, in the order added. The tabs are built by
 * FragmentSemanario itself, so no page titles are given.
 */
public class FragmentSemanarioPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentSemanarioPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * This does not call notifyDataSetChanged, so fragments added after the pager has read
     * getCount stay unseen until that call is made.
     */
    public void add(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
