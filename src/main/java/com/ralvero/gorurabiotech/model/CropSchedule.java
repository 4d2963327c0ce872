/*
 * Carries a crop's name, attachment path and schedule images. The @SerializedName keys give the
 * server's field names both when reading the response and when writing the Parcel, so one mapping
 * serves both.
 */
package com.ralvero.gorurabiotech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A crop with its schedule images, from getCropsSchedule. It is passed on in a Bundle under
 * "CROP"; the Parcel carries it as JSON.
 */
public class CropSchedule implements Parcelable {
    @SerializedName("fld_crop_name")
    private String fldCropName;
    @SerializedName("fld_attachment")
    private String fldAttachment;
    private List<CropScheduleDetails> details;

    public String getFldCropName() {
        return fldCropName;
    }

    public String getFldAttachment() {
        return fldAttachment;
    }

    public List<CropScheduleDetails> getDetails() {
        return details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are ignored. The single string holds every non-transient field, nested details
        // included, so a field added here crosses the Parcel with no further code.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CropSchedule> CREATOR = new Creator<CropSchedule>() {
        @Override
        public CropSchedule createFromParcel(Parcel in) {
            // Builds a new object with its own details list rather than the sender's instance, and
            // a malformed string makes fromJson throw.
            return new Gson().fromJson(in.readString(), CropSchedule.class);
        }

        @Override
        public CropSchedule[] newArray(int size) {
            return new CropSchedule[size];
        }
    };
}
