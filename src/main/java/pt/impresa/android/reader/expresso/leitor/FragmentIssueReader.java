/*
 * Shows an issue's pages in a ViewPager with a seek bar, previous and next buttons, a page counter
 * and a section title, all kept in step by onPageSelected. Links inside a page that match a page
 * of the issue move the pager there; other links go to HandleExternalIdpUrl. Each page left by a
 * forward move is pushed on a stack of positions. onBackPressed first lets the shown page fragment
 * consume back and then pops that stack. newInstance supplies the model, start page and listener.
 * The model, current index and page number are also saved so a recreated view can restore them.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayDeque;

import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.model.IdpIssueSummaryModel;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.site.BackPressedListener;
import pt.impresa.android.reader.expresso.site.ExpressoWebViewPageLoadedAdapter;
import pt.impresa.android.reader.expresso.site.WebViewPageLoadedListener;

public class FragmentIssueReader extends Fragment implements BackPressedListener {
    private WebViewPageLoadedListener onPageLoadedListener;
	private IdpIssueSummaryModel model;
	/** may be <code>null</code> */
	private Integer pageNumber;

	private TextView sectionTitle;
	private TextView readerProgressCurrent;
	private TextView readerProgressTotal;
	private SeekBar seekBar;

	private ViewPager pager;
	private PagePagerAdapter pagerAdapter;
    /**
     * Position shown before the latest change; onPageSelected pushes it on backStack when the
     * change is not a back step.
     */
    private int previousItem = 0;
    /**
     * Set by onBackPressed just before it moves the pager, so that the next onPageSelected skips
     * the push; onPageSelected then clears it.
     */
    private boolean backPressed = false;
    /**
     * Positions to return to, with the most recent on top, since push and pop both work on the
     * head.
     */
    private final ArrayDeque<Integer> backStack = new ArrayDeque<>();

	public FragmentIssueReader() {
	}

	public static FragmentIssueReader newInstance(IdpIssueSummaryModel model, Integer pageNumber,
                                                  WebViewPageLoadedListener onPageLoadedListener) {
		FragmentIssueReader issueReader = new FragmentIssueReader();
		issueReader.model = model;
		issueReader.pageNumber = pageNumber;
        issueReader.onPageLoadedListener = onPageLoadedListener;
		return issueReader;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreateView restores this index in preference to pageNumber.
        outState.putInt("pageIndex", pager.getCurrentItem());
        outState.putParcelable("model", model);
        // A Bundle cannot hold a null int, so the key is left out when pageNumber is null.
        if (pageNumber != null) {
            outState.putInt("pageNumber", pageNumber);
        }
        super.onSaveInstanceState(outState);
    }

	private PagePagerAdapter buildAdapter(IdpIssueSummaryModel model) {
		PagePagerAdapter pagerAdapter = new ExpressoPagePagerAdapter(getActivity().getSupportFragmentManager(),
				model.getPrices(), model.getPages());
		pagerAdapter.setOnIdpUriLoading(new LeitorPageView.OnIdpUriLoading() {
			@Override public boolean onIdpUriLoading(String url) {

				boolean override = true;
				// A slash is prepended before matching the link against the pages' absolute URIs,
				// ignoring case; for example, a link "p/3" is compared with "/p/3".
				int position = getPosition("/" + url);
				if (position >= 0) {
                    // The page being left is recorded so that the onPageSelected triggered by the
                    // move pushes it on the back stack.
                    previousItem = pager.getCurrentItem();
					pager.setCurrentItem(position, true);
				} else {
					ILog.d("issueReader", "onIdpUriLoading(): other-uri=" + url);
					// Links inside the issue always return true; for any other link the result is
					// whatever HandleExternalIdpUrl.handle returns.
					override = HandleExternalIdpUrl.handle(getActivity(), url);
                }

				return override;
			}
		});
        // The listener given to newInstance is handed on to the adapter for its page fragments.
        pagerAdapter.setOnPageLoadedListener(onPageLoadedListener);

		return pagerAdapter;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_leitor_pager, container, false);

		// A fragment recreated by the system lacks the fields set by newInstance, so the model and
		// page number are read back from the saved state before the adapter is built from them.
		if (savedInstanceState != null) {
			model = savedInstanceState.getParcelable("model");
			pageNumber = savedInstanceState.getInt("pageNumber");
		}

		pagerAdapter = buildAdapter(model);

		pager = (ViewPager) layout.findViewById(R.id.pager);
		// Keeps up to four pages on each side of the current one alive.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(pagerAdapter);

		seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
		ImageView actionPrevious = (ImageView) layout.findViewById(R.id.actionPrevious);
		actionPrevious.setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(R.color.loading_end_color),
						PorterDuff.Mode.SRC_ATOP));

		sectionTitle = (TextView) layout.findViewById(R.id.sectionTitle);
		readerProgressCurrent = (TextView) layout.findViewById(R.id.readerProgressCurrent);
		readerProgressTotal = (TextView) layout.findViewById(R.id.readerProgressTotal);
		ImageView actionNext = (ImageView) layout.findViewById(R.id.actionNext);
		actionNext.setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(R.color.loading_end_color),
						PorterDuff.Mode.SRC_ATOP));

		// Seek bar progress runs from 0 to count-1, matching pager positions; for example, 12
		// pages give a max of 11.
		seekBar.setMax(pagerAdapter.getCount() - 1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				ILog.d("reader/seek", "to position=" + seekBar.getProgress());
				// The pager jumps only when the user releases the thumb, not while dragging.
				pager.setCurrentItem(seekBar.getProgress(), false);
			}
		});
		actionPrevious.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				int position = pager.getCurrentItem() - 1;
				ILog.d("reader/previous", "to position=" + position);
				// At the first page the button does nothing.
				if (position >= 0) {
					pager.setCurrentItem(position, false);
				}

			}
		});
		// These values show the first page; onPageSelected below overwrites them for the page
		// actually shown.
		sectionTitle.setText(pagerAdapter.getPageTitle(0));
		readerProgressCurrent.setText("1");
		readerProgressTotal.setText("" + pagerAdapter.getCount());
		seekBar.setProgress(0);
		actionNext.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				int position = pager.getCurrentItem() + 1;
				ILog.d("reader/next", "to position=" + position);
				// At the last page the button does nothing.
				if (position < pagerAdapter.getCount()) {
					pager.setCurrentItem(position, false);
				}

			}
		});

		// A saved index takes precedence over the pageNumber passed in; with neither, the pager
		// stays at position 0.
		if (savedInstanceState != null) {
			int pageIndex = savedInstanceState.getInt("pageIndex");
			pager.setCurrentItem(pageIndex, true);
		} else if (pageNumber != null) {
			pager.setCurrentItem(pageNumber, false);
		}

        // previousItem is set to the shown page first, so the explicit onPageSelected call pushes
        // nothing. The listener is added only afterwards, so the setCurrentItem calls above do not
        // reach it.
        previousItem = pager.getCurrentItem();

        onPageSelected(previousItem);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override public void onPageSelected(int position) {
				ILog.d("reader/swipe", "to position=" + position);
				FragmentIssueReader.this.onPageSelected(position);
			}

			@Override public void onPageScrollStateChanged(int state) {

			}
		});

		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    /**
     * Pushes the page being left unless the change comes from back navigation (the first page shown
     * leaves none). Then it updates the progress widgets and title and reports the page to the page
     * loaded adapter.
     */
    private void onPageSelected(int position) {
        if (!backPressed && position != previousItem) {
            backStack.push(previousItem);
        }
        backPressed = false;

        previousItem = position;
        // The counter is one-based: position 0 shows "1".
        readerProgressCurrent.setText("" + (position + 1));
        readerProgressTotal.setText("" + pagerAdapter.getCount());
        seekBar.setProgress(position);
        sectionTitle.setText(pagerAdapter.getPageTitle(position));

        // The model's pages share the pager's indexing because the adapter was built from the same
        // list.
        IDPPage idpPage = model.getPages().get(position);
        String absolutePageUri = idpPage.getAbsoluteUri().toString();

        ExpressoWebViewPageLoadedAdapter pageLoadedAdapter = new ExpressoWebViewPageLoadedAdapter(getContext());

        WebViewPageLoadedListener.PageMetadata metadata = new WebViewPageLoadedListener.PageMetadata();
        metadata.host = "http://reader.news.example";
        metadata.title = idpPage.getName();
        // The page URI is prefixed with "#library", and a slash is added only when the URI lacks
        // one; "/p/3" and "p/3" both give "#library/p/3".
        metadata.url = "#library" + (absolutePageUri.startsWith("/") ? "" : "/") + absolutePageUri;

        // A new adapter is made on each selection, and the page's metadata is reported through it.
        pageLoadedAdapter.onPageLoaded(metadata);
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;

        // let the current page handle it first, then unstack a previous view pager item
        int currentItem = pager.getCurrentItem();
        // The fragment at the current position gets the first chance, and only if it is a
        // BackPressedListener.
        Fragment item = pagerAdapter.getItem(currentItem);
        if (item instanceof BackPressedListener) {
            result = ((BackPressedListener) item).onBackPressed();
        }

        if (!result) {
            if (!backStack.isEmpty()) {
                Integer previous = backStack.pop();
                // Marks the coming page change as a back step, so onPageSelected does not push the
                // page being left. For example, moving from page 2 to page 5 pushes 2, and back
                // then returns to 2 and leaves the stack empty.
                backPressed = true;
                previousItem = pager.getCurrentItem();
                pager.setCurrentItem(previous, true);
                result = true;
            }
        }

        // False means back was not consumed: the page declined it and the stack was empty.
        return result;
    }

    /**
     * Returns the index of the first page whose absolute URI equals pageUri ignoring case, or -1
     * if no page matches.
     */
    private int getPosition(String pageUri) {
		int count = 0;
		int position = -1;

		for (IDPPage page : model.getPages()) {
			String absoluteUri = page.getAbsoluteUri().toString();
			if (absoluteUri.equalsIgnoreCase(pageUri)) {
				position = count;
				break;
			} else {
				count++;
			}
		}

		return position;
	}
}
