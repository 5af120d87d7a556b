/*
 * Turns one fetched issue into the list of summary models the reader shows, one model per segment
 * in getSegments order. buildPages flattens the pages of every segment once, and the same list
 * instance is set on each model, together with one shared list of web prices. If the issue yields
 * no segment model but has a link that differs from its absolute URI, a single link-only model
 * stands in for it; otherwise the result can be empty.
 */
package pt.impresa.android.reader.expresso.leitor.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pt.impresa.android.reader.expresso.leitor.IssuePagesTransformer;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSection;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSegment;
import pt.impresa.android.reader.expresso.leitor.summary.SummaryListBuilder;

public class IssueSummaryModelBuilder {

    private final IDPIssue idpIssue;

    private IssueSummaryModelBuilder(IDPIssue idpIssue) {
        this.idpIssue = idpIssue;
    }

    public static IssueSummaryModelBuilder with(IDPIssue idpIssue) {
        return new IssueSummaryModelBuilder(idpIssue);
    }

    public List<IdpIssueSummaryModel> build() {

        List<IdpIssueSummaryModel> list = new LinkedList<>();

        // Decided from getSegmentCount, not from the size of getSegments; when the count is 1,
        // every model gets the issue-level cover instead of a per-segment one.
        boolean isSingleSegmented = idpIssue.getSegmentCount().equals(1);

        IdpIssueSummaryModel.CoverModel issueCover = IdpIssueSummaryModel.CoverModel.from(idpIssue);

        List<IDPPage> pages = buildPages();

        int pageIndex = 1;

        List<IDPPrice> prices = filterPrices(idpIssue, "web");

        for (IDPSegment idpSegment : idpIssue.getSegments()) {
            IdpIssueSummaryModel model = new IdpIssueSummaryModel();
            model.setDomainCode(idpIssue.getDomainCode());
            model.setLabel(idpSegment.getName());
            if (isSingleSegmented) {
                model.setCover(issueCover);
            } else {
                model.setCover(IdpIssueSummaryModel.CoverModel.from(idpIssue.getDate(), idpSegment));
            }
            model.setSectionSummaryListModels(new SummaryListBuilder().build(idpIssue.getDomainCode(), idpSegment,
                                                                             pageIndex));
            model.setPrices(prices);
            // A link is stored only when both URIs are present and differ; a segment whose link
            // equals its own absolute URI gets no link.
            if (idpSegment.getAbsoluteUri() != null && idpSegment.getLink() != null && !idpSegment
                    .getAbsoluteUri()
                    .equals(idpSegment.getLink())) {
                model.setLink(String.valueOf(idpSegment.getLink()));
            }
            model.setPages(pages);

            IDPPage firstPage = getFirstPage(idpSegment);
            // Uses the first page of the segment's first section when there is one, otherwise the
            // first page of the whole issue, and null only when the issue has no pages at all.
            model.setFirstPageUri(firstPage == null ? ((pages == null || pages.isEmpty()) ? null : pages.get(0)
                    .getAbsoluteUri()
                    .toString()) : firstPage.getAbsoluteUri().toString());
            list.add(model);
        }

        // The loop adds one model per segment, so an empty list here means the issue has no
        // segments; this fallback model has no pages, sections or first page URI.
        if (list.isEmpty() && idpIssue.getAbsoluteUri() != null && idpIssue.getLink() != null && !idpIssue
                .getAbsoluteUri()
                .equals(idpIssue.getLink())) {
            IdpIssueSummaryModel model = new IdpIssueSummaryModel();
            model.setDomainCode(idpIssue.getDomainCode());
            model.setLabel(idpIssue.getName());
            model.setCover(issueCover);
            model.setPrices(prices);
            model.setLink(String.valueOf(idpIssue.getLink()));
            list.add(model);
        }
        return list;
    }

    /**
     * Keeps prices whose platform matches case-insensitively and whose override URL is null, empty
     * or only whitespace. For example, platform WEB with override " " is kept, while web with a
     * non-blank override is dropped. The result is an empty list, not null, when the issue has no
     * prices.
     */
    private List<IDPPrice> filterPrices(IDPIssue idpIssue, String platform) {
        List<IDPPrice> prices = new ArrayList<>(5);
        List<IDPPrice> idpPrices = idpIssue.getPrices();
        if (idpPrices != null && !idpPrices.isEmpty()) {
            for (IDPPrice idpPrice : idpPrices) {
                if (platform.equalsIgnoreCase(idpPrice.getPlatform()) && (idpPrice.getOverrideUrl() == null || idpPrice
                        .getOverrideUrl()
                        .trim()
                        .isEmpty())) {
                    prices.add(idpPrice);
                }
            }
        }
        return prices;
    }

    private List<IDPPage> buildPages() {
        List<IDPPage> pages = new ArrayList<>();
        IssuePagesTransformer transformer = new IssuePagesTransformer();
        for (IDPSegment idpSegment : idpIssue.getSegments()) {
            List<IDPPage> idpPages = transformer.transform(idpSegment);
            pages.addAll(idpPages);
        }
        return pages;
    }

    /**
     * Looks only at the first section, so if that section exists but has no pages, the result is
     * null even when later sections have pages.
     */
    private IDPPage getFirstPage(IDPSegment idpSegment) {
        IDPPage result = null;
        List<IDPSection> idpSections = idpSegment.getSections();
        if (idpSections != null && !idpSections.isEmpty()) {
            IDPSection idpSection = idpSections.get(0);
            List<IDPPage> idpPages = idpSection.getPages();
            if (idpPages != null && !idpPages.isEmpty()) {
                result = idpPages.get(0);
            }
        }

        return result;
    }

}
