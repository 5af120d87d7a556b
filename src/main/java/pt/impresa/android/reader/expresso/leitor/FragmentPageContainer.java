/*
 * Loads one issue page by its URI through IdpService on a new thread and shows it in a
 * ViewSwitcher, either as a readable page or as a paywall. The fetched page's "read" permission
 * decides which child is shown. The swipe-refresh layout serves only as a loading indicator:
 * pulling is disabled, and its refreshing state marks a load in progress, which onStart uses to
 * restart a cancelled fetch. Back presses go to the displayed child when it listens for them.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import java.util.List;
import java.util.Map;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.request.IdpService;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;
import pt.impresa.android.reader.expresso.site.BackPressedListener;
import pt.impresa.android.reader.expresso.site.WebViewPageLoadedListener;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentPageContainer extends Fragment implements BackPressedListener {


	/**
	 * Child indexes follow the order in which onCreateView adds the views: the page first, then
	 * the paywall.
	 */
	private static final int VIEW_PAGE = 0;
	private static final int VIEW_PAYWALL = 1;

	private ViewSwitcher viewSwitcher;

	private IDPPage idpPage;
	private List<IDPPrice> prices;
	private Subscription pageSubscription;

	private LeitorPageView pageView;
	private LeitorPaywallView paywallView;

	private IdpService idpService;

	private LeitorPageView.OnIdpUriLoading onIdpUriLoading;
    private WebViewPageLoadedListener onPageLoadedListener;
	private SwipeRefreshLayout swipeRefreshLayout;

	public FragmentPageContainer() {
	}

    public static FragmentPageContainer newInstance(IDPPage idpPage, List<IDPPrice> prices,
                                                    LeitorPageView.OnIdpUriLoading onIdpUriLoading,
                                                    WebViewPageLoadedListener onPageLoadedListener) {
        FragmentPageContainer pageContainer = new FragmentPageContainer();
        // The page's address travels in the arguments, so a fragment the system recreates can
        // load it too.
        Bundle arguments = new Bundle();
        arguments.putString("pageUri", idpPage.getAbsoluteUri().toString());
        pageContainer.setArguments(arguments);
        pageContainer.prices = prices;
        pageContainer.onIdpUriLoading = onIdpUriLoading;
        pageContainer.onPageLoadedListener = onPageLoadedListener;
        return pageContainer;
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		idpService = new IdpService(getContext());

		swipeRefreshLayout =
				(SwipeRefreshLayout) inflater.inflate(R.layout.fragment_leitor_page_container, container, false);
		// Pull-to-refresh is off; the refreshing state changes only through preload and its
		// observer.
		swipeRefreshLayout.setEnabled(false);

		viewSwitcher = (ViewSwitcher) swipeRefreshLayout.findViewById(R.id.switcher);

		pageView = (LeitorPageView) inflater.inflate(R.layout.fragment_leitor_page, container, false);
		viewSwitcher.addView(pageView);

		paywallView = (LeitorPaywallView) inflater.inflate(R.layout.fragment_leitor_paywall, container, false);
		viewSwitcher.addView(paywallView);

		// Each new view starts its own fetch, and the views are filled when the fetch answers.
		preload();
		return swipeRefreshLayout;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A load that onStop cancelled before its answer starts again.
		if (pageSubscription != null && pageSubscription.isUnsubscribed() && swipeRefreshLayout.isRefreshing()) {
			preload();
		}
	}

	@Override
	public void onStop() {

		// Unsubscribing on stop means no result reaches the views once the fragment is stopped. A
		// page still loading then is loaded again by onStart.
		if (pageSubscription != null) {
			pageSubscription.unsubscribe();
		}

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		pageView.destroy();
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		// Only the displayed child is asked; false means back is not consumed here.
		View currentView = viewSwitcher.getCurrentView();
		if (currentView instanceof BackPressedListener) {
			return ((BackPressedListener) currentView).onBackPressed();
		}
		return false;
	}

	private void preload() {
		swipeRefreshLayout.setRefreshing(true);

		// The URI comes from the arguments set in newInstance. The fetch runs on a new thread, and
		// results are delivered on the main thread, where the views can be updated.
		pageSubscription = idpService.getPage(getArguments().getString("pageUri"))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver<IDPPage>() {
					@Override
					public void onError(Throwable e) {
						ILog.e(e.getLocalizedMessage(), e);
						// On failure the indicator stops and the switcher keeps showing what it
						// showed before.
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onNext(IDPPage idpPage) {

						swipeRefreshLayout.setRefreshing(false);
						load(idpPage);
					}
				});
	}

	private void load(IDPPage idpPage) {

		// Keeps the fetched page; newInstance passed on only the summary's address.
		this.idpPage = idpPage;
		// A page is readable only when its perms map has a non-blank "read" entry. A missing map,
		// a missing entry or a blank one such as " " all lead to the paywall.
		Map<String, Object> perms = idpPage.get_perms();
		String toRead = perms == null ? null : (String) perms.get("read");
		if (toRead == null || toRead.trim().isEmpty()) {
			// The paywall receives the prices given in newInstance along with the fetched page.
			paywallView.bind(getActivity().getFragmentManager(), idpPage, prices);
			viewSwitcher.setDisplayedChild(VIEW_PAYWALL);
		} else {
			pageView.bind(idpPage, onIdpUriLoading, onPageLoadedListener);
			viewSwitcher.setDisplayedChild(VIEW_PAGE);
		}
	}
}
