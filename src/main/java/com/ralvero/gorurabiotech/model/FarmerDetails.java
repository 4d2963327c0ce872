/*
 * Holds one farmer's contact, location, crop, product and cattle data as plain strings behind
 * read-only getters. With no @SerializedName, each Java field name is also its JSON key, both for
 * the server response and for the Parcel. Renaming a field therefore breaks both. writeToParcel
 * turns the whole object into one Gson string and CREATOR parses it back, so a round trip keeps
 * exactly the fields Gson can see.
 */
package com.ralvero.gorurabiotech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A farmer from getFarmerDetails. The list items go to the registration form in a Bundle under
 * "farmer"; the Parcel carries it as JSON. The crop, acre, irrigation, product and cattle fields
 * hold comma-separated lists.
 */
public class FarmerDetails implements Parcelable {
    private String farmerId;
    private String fld_farmer_name;
    private String fld_contact_person_name;
    private String fld_address;
    private String fld_mobile_no;
    private String fld_mobile_no2;
    private String fld_email;
    /**
     * Location is kept as state, district and taluka ids, and for district and taluka also as
     * names. There is no state name, so a state must be shown from its id.
     */
    private String state_id;
    private String dist_id;
    private String taluka_id;
    private String dist_name;
    private String taluka_name;
    private String village;
    /**
     * The list fields stay raw strings; splitting them on commas is left to whoever reads the
     * getters.
     */
    private String crop_id;
    private String acre;
    private String irrigation_id;
    private String product_id;
    private String current_product_used;
    private String fld_meeting_location;
    private String fld_category_id;
    private String fld_aadhaar_no;
    private String fld_market_nearby;
    private String fld_cattle_id;
    private String fld_cattle_count;

    /**
     * Getters hand back the stored strings as they are, so a key missing from the JSON gives null
     * rather than an empty string.
     */
    public String getFarmerId() {
        return farmerId;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    public String getFld_contact_person_name() {
        return fld_contact_person_name;
    }

    public String getFld_address() {
        return fld_address;
    }

    public String getFld_mobile_no() {
        return fld_mobile_no;
    }

    public String getFld_mobile_no2() {
        return fld_mobile_no2;
    }

    public String getFld_email() {
        return fld_email;
    }

    public String getState_id() {
        return state_id;
    }

    public String getDist_id() {
        return dist_id;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    public String getDist_name() {
        return dist_name;
    }

    public String getTaluka_name() {
        return taluka_name;
    }

    public String getVillage() {
        return village;
    }

    public String getCrop_id() {
        return crop_id;
    }

    public String getAcre() {
        return acre;
    }

    public String getIrrigation_id() {
        return irrigation_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getCurrent_product_used() {
        return current_product_used;
    }

    public String getFld_meeting_location() {
        return fld_meeting_location;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_aadhaar_no() {
        return fld_aadhaar_no;
    }

    public String getFld_market_nearby() {
        return fld_market_nearby;
    }

    public String getFld_cattle_id() {
        return fld_cattle_id;
    }

    public String getFld_cattle_count() {
        return fld_cattle_count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored, and the Parcel grows with the text length of the
        // comma-separated lists.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<FarmerDetails> CREATOR = new Creator<FarmerDetails>() {
        @Override
        public FarmerDetails createFromParcel(Parcel in) {
            // A null string read from the Parcel gives a null farmer, and malformed JSON makes
            // fromJson throw.
            return new Gson().fromJson(in.readString(), FarmerDetails.class);
        }

        @Override
        public FarmerDetails[] newArray(int size) {
            return new FarmerDetails[size];
        }
    };
}
