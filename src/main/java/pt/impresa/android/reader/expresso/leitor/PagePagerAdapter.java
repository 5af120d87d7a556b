/*
 * Supplies the pager's fragments, one per reader page, each built by FragmentPageContainer from
 * its page, the shared price list and the two listeners. Fragments are created on demand and kept
 * in a map by position, so a position requested again gets the same instance back.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;
import pt.impresa.android.reader.expresso.site.WebViewPageLoadedListener;

public class PagePagerAdapter extends FragmentStatePagerAdapter {

    private LeitorPageView.OnIdpUriLoading onIdpUriLoading;
    private WebViewPageLoadedListener onPageLoadedListener;
    private final List<IDPPrice> prices;
    private Map<Integer, Fragment> mFragments;
    protected final List<IDPPage> pages;

    public PagePagerAdapter(FragmentManager fm, List<IDPPrice> prices, List<IDPPage> pages) {
        super(fm);
        this.prices = prices;
        this.pages = pages;
    }

    /**
     * Listeners reach a fragment only when it is first built. Setting them later does not affect
     * fragments already cached, so both must be set before pages are requested.
     */
    public void setOnIdpUriLoading(LeitorPageView.OnIdpUriLoading onIdpUriLoading) {
        this.onIdpUriLoading = onIdpUriLoading;
    }

    public void setOnPageLoadedListener(WebViewPageLoadedListener onPageLoadedListener) {
        this.onPageLoadedListener = onPageLoadedListener;
    }

    @Override
    public Fragment getItem(int position) {
        // The map is created lazily, on the first request, and sized to the page count.
        if (mFragments == null) {
            mFragments = new HashMap<>(pages.size());
        }

        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = FragmentPageContainer.newInstance(
                    pages.get(position), prices, onIdpUriLoading, onPageLoadedListener);
            mFragments.put(position, fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

}
