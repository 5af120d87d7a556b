/*
 * Jackson builds it from a redemption answer through the empty constructor and setDescription. The
 * receiving screen rebuilds it through CREATOR, which calls the Parcel constructor. The single
 * string takes one slot, so adding a field means changing writeToParcel and the Parcel constructor
 * together, in the same order.
 */
package pt.impresa.android.service.voucher;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A redeemed voucher. Parcelable so it can travel in the success screen's intent extras.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PVoucher implements Parcelable {
    private String description;

    public PVoucher() {
    }

    protected PVoucher(Parcel in) {
        description = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
    }

    public static final Creator<PVoucher> CREATOR = new Creator<PVoucher>() {
        @Override
        public PVoucher createFromParcel(Parcel in) {
            return new PVoucher(in);
        }

        @Override
        public PVoucher[] newArray(int size) {
            return new PVoucher[size];
        }
    };
}
