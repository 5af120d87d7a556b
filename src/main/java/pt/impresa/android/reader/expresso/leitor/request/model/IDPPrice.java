/*
 * Carries one priced offer from JSON into the app and from one screen to the next. Jackson builds
 * it through the no-argument constructor and the setters, and Android rebuilds it through CREATOR,
 * which calls the Parcel constructor. The Parcel constructor and writeToParcel must handle the
 * same ten fields in the same order with the same types. If they drift apart, every field after
 * the first mismatch is read from the wrong slot.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One offer for an issue. Parcelable so it can travel in an Intent extra to the payment screen.
 * Unknown JSON properties are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IDPPrice implements Parcelable {

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<IDPPrice> CREATOR = new Creator<IDPPrice>() {
        @Override
        public IDPPrice createFromParcel(Parcel in) {
            return new IDPPrice(in);
        }

        @Override
        public IDPPrice[] newArray(int size) {
            return new IDPPrice[size];
        }
    };
    private String id;
    private String lead;
    private String description;
    private String saveLead;
    /**
     * The amount as a decimal string, e.g. "4.99".
     */
    private String price;
    /**
     * ISO 4217 code, e.g. "EUR".
     */
    private String currency;
    /**
     * How many countType units the offer covers, e.g. 12 with "months"; as a primitive, a missing
     * value reads as 0.
     */
    private int count;
    /**
     * Unit of count: "years", "months" or "weeks".
     */
    private String countType;
    private String platform;
    private String overrideUrl;

    /**
     * Jackson needs this constructor: it creates the object empty and then fills it through the
     * setters.
     */
    public IDPPrice() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected IDPPrice(Parcel in) {
        id = in.readString();
        lead = in.readString();
        description = in.readString();
        saveLead = in.readString();
        price = in.readString();
        currency = in.readString();
        // count is the only int and is seventh in both methods, so readInt here lines up with
        // writeInt in writeToParcel.
        count = in.readInt();
        countType = in.readString();
        platform = in.readString();
        overrideUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSaveLead() {
        return saveLead;
    }

    public void setSaveLead(String saveLead) {
        this.saveLead = saveLead;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCountType() {
        return countType;
    }

    public void setCountType(String countType) {
        this.countType = countType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOverrideUrl() {
        return overrideUrl;
    }

    public void setOverrideUrl(String overrideUrl) {
        this.overrideUrl = overrideUrl;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Any change to this order must be made in the Parcel constructor too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset string fields
        // survive the round trip.
        dest.writeString(id);
        dest.writeString(lead);
        dest.writeString(description);
        dest.writeString(saveLead);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeInt(count);
        dest.writeString(countType);
        dest.writeString(platform);
        dest.writeString(overrideUrl);
    }
}
