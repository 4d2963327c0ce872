/*
 * Holds one outlet's contact, GST, address and coordinate fields, which Gson fills and callers
 * read through getters. To be Parcelable, the whole object is turned into one JSON string and
 * parsed back. Every field crosses a Bundle this way, including those without @SerializedName,
 * with no per-field write order to keep in step.
 */
package com.ralvero.gorurabiotech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A dealer outlet near the user, from getNearByOutlets. State, district and taluka hold ids;
 * latitude and longitude "0.00000000" mean no location is set yet. The pin list hands it to the
 * dealer form in a Bundle under "outletDetails"; the Parcel carries it as JSON.
 */
public class OutletDetails implements Parcelable {
    @SerializedName("fld_outlet_id")
    private String fldOutletId;
    @SerializedName("fld_outlet_name")
    private String fldOutletName;
    @SerializedName("fld_outlet_person")
    private String fldOutletPerson;
    @SerializedName("fld_outletper_mobile")
    private String fldOutletperMobile;
    @SerializedName("fld_outlet_mobile")
    private String fldOutletMobile;
    @SerializedName("fld_outletper_email")
    private String fldOutletperEmail;
    @SerializedName("fld_gst_no")
    private String fldGstNo;
    @SerializedName("fld_outlet_address")
    private String fldOutletAddress;
    @SerializedName("fld_outlet_state")
    private String fldOutletState;
    @SerializedName("fld_outlet_district")
    private String fldOutletDistrict;
    @SerializedName("fld_outlet_taluka")
    private String fldOutletTaluka;
    @SerializedName("fld_latitude")
    private String fldLatitude;
    @SerializedName("fld_longitude")
    private String fldLongitude;
    /**
     * These four have no annotation, so Gson matches the JSON key to the field name. Renaming one
     * changes the key it reads and the key the Parcel JSON writes.
     */
    private String fld_code;
    private String fld_remark;
    /**
     * Both are kept as text, as sent, so any numeric comparison needs a parse first.
     */
    private String definedRadius;
    private String outletDistance;

    public String getFldOutletId() {
        return fldOutletId;
    }

    public String getFldOutletName() {
        return fldOutletName;
    }

    public String getFldOutletPerson() {
        return fldOutletPerson;
    }

    public String getFldOutletperMobile() {
        return fldOutletperMobile;
    }

    public String getFldOutletMobile() {
        return fldOutletMobile;
    }

    public String getFldOutletperEmail() {
        return fldOutletperEmail;
    }

    public String getFldGstNo() {
        return fldGstNo;
    }

    public String getFldOutletAddress() {
        return fldOutletAddress;
    }

    public String getFldOutletState() {
        return fldOutletState;
    }

    public String getFldOutletDistrict() {
        return fldOutletDistrict;
    }

    public String getFldOutletTaluka() {
        return fldOutletTaluka;
    }

    public String getFldLatitude() {
        return fldLatitude;
    }

    public String getFldLongitude() {
        return fldLongitude;
    }

    public String getFld_code() {
        return fld_code;
    }

    public String getFld_remark() {
        return fld_remark;
    }

    public String getDefinedRadius() {
        return definedRadius;
    }

    public String getOutletDistance() {
        return outletDistance;
    }

    /**
     * Returns 0 because the Parcel holds only one string and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes exactly one string, the Gson JSON of this object with the server's keys; flags is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<OutletDetails> CREATOR = new Creator<OutletDetails>() {
        @Override
        public OutletDetails createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), OutletDetails.class);
        }

        @Override
        public OutletDetails[] newArray(int size) {
            // Returns an array of nulls of the given size, as Parcelable requires.
            return new OutletDetails[size];
        }
    };
}
