/*
 * Holds one summary entry of an issue for the reader screens, plus a nested cover record, and
 * passes both between components as Parcelables. The parcel carries only domainCode, label,
 * prices, firstPageUri and link. The cover, the section lists and the pages are not written, so an
 * instance rebuilt through CREATOR has those three null, and a caller that needs them must set
 * them again. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them: two strings, the typed price list, then two more strings.
 */
package pt.impresa.android.reader.expresso.leitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSegment;

public class IdpIssueSummaryModel implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray is what Android uses
     * to allocate arrays of this type while unparceling.
     */
    public static final Creator<IdpIssueSummaryModel> CREATOR = new Creator<IdpIssueSummaryModel>() {
        @Override
        public IdpIssueSummaryModel createFromParcel(Parcel in) {
            return new IdpIssueSummaryModel(in);
        }

        @Override
        public IdpIssueSummaryModel[] newArray(int size) {
            return new IdpIssueSummaryModel[size];
        }
    };
    private String domainCode;
    private String label;
    private CoverModel cover;
    private List<IdpSectionSummaryListModel> sectionSummaryListModels;
    private List<IDPPage> pages;
    private String firstPageUri;
    private List<IDPPrice> prices;
    private String link;

    public IdpIssueSummaryModel() {
    }

    protected IdpIssueSummaryModel(Parcel in) {
        domainCode = in.readString();
        label = in.readString();
        // createTypedArrayList reads the count that writeTypedList wrote, so a null price list
        // written on one side comes back as null rather than as an empty list.
        prices = in.createTypedArrayList(IDPPrice.CREATOR);
        firstPageUri = in.readString();
        link = in.readString();
    }

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public CoverModel getCover() {
        return cover;
    }

    public void setCover(CoverModel cover) {
        this.cover = cover;
    }

    public List<IdpSectionSummaryListModel> getSectionSummaryListModels() {
        return sectionSummaryListModels;
    }

    public void setSectionSummaryListModels(List<IdpSectionSummaryListModel> sectionSummaryListModels) {
        this.sectionSummaryListModels = sectionSummaryListModels;
    }

    public List<IDPPage> getPages() {
        return pages;
    }

    public void setPages(List<IDPPage> pages) {
        this.pages = pages;
    }

    public String getFirstPageUri() {
        return firstPageUri;
    }

    public void setFirstPageUri(String firstPageUri) {
        this.firstPageUri = firstPageUri;
    }

    public List<IDPPrice> getPrices() {
        return prices;
    }

    public void setPrices(List<IDPPrice> prices) {
        this.prices = prices;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returns no flags, since none of the parceled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domainCode);
        dest.writeString(label);
        // Each price is written by IDPPrice's own Parcelable code, so IDPPrice.CREATOR must read
        // back exactly what that code writes.
        dest.writeTypedList(prices);
        dest.writeString(firstPageUri);
        dest.writeString(link);
    }

    /**
     * Display data for a cover: a date as a long, an image URI, a title and a lead. The three from
     * methods fill it from an issue, a segment or a page, and all four fields are parceled in the
     * same order in both directions.
     */
    public static class CoverModel implements Parcelable {

        public static final Creator<CoverModel> CREATOR = new Creator<CoverModel>() {
            @Override
            public CoverModel createFromParcel(Parcel in) {
                return new CoverModel(in);
            }

            @Override
            public CoverModel[] newArray(int size) {
                return new CoverModel[size];
            }
        };
        public long date;
        public String coverUri;
        public String title;
        public String lead;

        public CoverModel() {
        }

        protected CoverModel(Parcel in) {
            date = in.readLong();
            coverUri = in.readString();
            title = in.readString();
            lead = in.readString();
        }

        /**
         * Takes everything from the issue itself, with its name as the title and its description
         * as the lead.
         */
        public static CoverModel from(IDPIssue idpIssue) {
            CoverModel cover = new CoverModel();
            cover.date = idpIssue.getDate();
            cover.coverUri = idpIssue.getCoverUri();
            cover.title = idpIssue.getName();
            cover.lead = idpIssue.getDescription();
            return cover;
        }

        /**
         * The segment supplies no date here, so the caller passes one in; IssueSummaryModelBuilder
         * passes the issue date.
         */
        public static CoverModel from(long date, IDPSegment idpSegment) {
            CoverModel cover = new CoverModel();
            cover.date = date;
            cover.coverUri = idpSegment.getCoverUri();
            cover.title = idpSegment.getName();
            cover.lead = idpSegment.getDescription();
            return cover;
        }

        public static CoverModel from(IDPPage idpPage) {
            CoverModel cover = new CoverModel();
            // A page linked to an issue shows the issue date; a page with no issue falls back to
            // getTime() of its last-modified date.
            cover.date = idpPage.getIssue() == null
                    ? idpPage.getLastModifiedDate().getTime()
                    : idpPage.getIssue().getDate();
            cover.coverUri = idpPage.getCoverUri();
            cover.title = idpPage.getName();
            cover.lead = idpPage.getDescription();
            return cover;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(date);
            dest.writeString(coverUri);
            dest.writeString(title);
            dest.writeString(lead);
        }
    }
}
