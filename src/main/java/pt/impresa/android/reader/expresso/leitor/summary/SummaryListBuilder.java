/*
 * Turns an issue segment into the grouped summary list: one IdpSectionSummaryListModel per section
 * that has pages, with a header from the section name and rows for its pages. A running index
 * starting at pageIndex advances on every page, ad or not, so row numbers match positions in the
 * full issue. Ad pages, meaning those whose pub is enabled, get no row. In the expressodiario
 * domain, the first non-ad page of the segment also gets no row.
 */
package pt.impresa.android.reader.expresso.leitor.summary;

import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.util.LinkedList;
import java.util.List;

import pt.impresa.android.reader.expresso.leitor.model.IdpSectionSummaryListModel;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSection;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSegment;

public class SummaryListBuilder {

    public List<IdpSectionSummaryListModel> build(String domainCode, IDPSegment segment, int pageIndex) {
        List<IdpSectionSummaryListModel> result = new LinkedList<>();
        // index counts every page from pageIndex. realIndex counts non-ad pages from 1 across the
        // whole segment, not per section.
        int index = pageIndex;
        int realIndex = 0;
        List<IDPSection> sections = segment.getSections();
        for (IDPSection section : sections) {
            List<IDPPage> pages = section.getPages();
            // Sections with null or empty pages get no model. A section whose pages are all ads
            // still gets a model with no rows, which FragmentSingleIssue then skips.
            if (pages == null || pages.isEmpty()) continue;

            ListHeaderItem<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder> diarioHeader = createSummaryHeader(section);
            IdpSectionSummaryListModel model = new IdpSectionSummaryListModel(diarioHeader);
            result.add(model);

            for (IDPPage page : pages) {
                if (isAdPage(page)) {
                    index++;
                    continue;
                }

                realIndex++;

                // the first non-ad page of an expressodiario issue is left out of the summary
                if ("expressodiario".equalsIgnoreCase(domainCode) && realIndex == 1) {
                    index++;
                    continue;
                }

                // Example: pageIndex 1, domain expressodiario, pages ad, A, B. The ad moves index
                // to 2. A is realIndex 1, so it is skipped and index moves to 3. B gets a row
                // numbered 3, and index moves to 4.
                ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder> rowItem = createSummaryRow(page, index);

                model.addRow(rowItem);
                index++;
            }

        }
        return result;
    }

    private ListHeaderItem<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder> createSummaryHeader(IDPSection section) {
        IssueSummaryHeaderHolder.DiarioHeaderModel headerModel = new IssueSummaryHeaderHolder.DiarioHeaderModel();
        headerModel.title = section.getName();

        ListHeaderItem<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder> diarioHeader = new ListHeaderItem<>(new IssueSummaryHeaderHolder());
        diarioHeader.setModel(headerModel);
        return diarioHeader;
    }

    private ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder> createSummaryRow(IDPPage page, int index) {
        IssueSummaryRowHolder.DiarioRowModel rowModel = new IssueSummaryRowHolder.DiarioRowModel();
        rowModel.pageNumber = index;
        rowModel.name = page.getName();
        rowModel.description = page.getDescription();
        // The page's absolute uri as a string; the child click handler later passes it to the
        // reader as targetPageUri.
        rowModel.pageUri = page.getAbsoluteUri().toString();

        ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder> row = new ListRowItem<>(new IssueSummaryRowHolder());
        row.setModel(rowModel);
        return row;
    }

    private boolean isAdPage(IDPPage page) {
        // A page counts as an ad only when it has a pub and that pub is enabled.
        return page.getPub() != null && page.getPub().isEnabled();
    }

}
