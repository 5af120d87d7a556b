/*
 * Titles the pages of the pager. An ad page, one whose pub details are enabled, borrows the title
 * of the first non-ad page in the list. A page of the "expressodiario" publication is titled by
 * its issue name, and any other page by its segment name.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.support.v4.app.FragmentManager;

import java.util.List;

import pt.impresa.android.reader.expresso.leitor.request.model.AdDetails;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssueSummary;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSegmentSummary;

public class ExpressoPagePagerAdapter extends PagePagerAdapter {
	public ExpressoPagePagerAdapter(FragmentManager fm, List<IDPPrice> prices, List<IDPPage> pages) {
		super(fm, prices, pages);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		IDPPage idpPage = pages.get(position);
		if (isPub(idpPage)) {
			// If every page is an ad, there is no page to borrow from and the title stays empty.
			idpPage = findFirstNonPub();
      }
		if (idpPage != null) {
			String publication = idpPage.getPublication();

			if ("expressodiario".equalsIgnoreCase(publication)) {
				IDPIssueSummary issue = idpPage.getIssue();
				if (issue != null) {
					title = issue.getName();
				}
			} else {
				IDPSegmentSummary segment = idpPage.getSegment();
				if (segment != null) {
					title = segment.getName();
				}
			}
		}

		return title;
	}

	private IDPPage findFirstNonPub() {
		IDPPage result = null;
		for (IDPPage page : pages) {
			if (!isPub(page)) {
				result = page;
				break;
			}
		}
		return result;
	}

	private boolean isPub(IDPPage page) {
		AdDetails pub = page.getPub();
		// A page counts as an ad only when it has pub details and those details are enabled.
		return pub != null && pub.isEnabled();
	}
}
