package com.ralvero.gorurabiotech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A gallery category from getGalleryDetails, with its cover path and its items. The adapter sets
 * the tab type before the category is passed on in a Bundle; the Parcel carries it as JSON.
 */
public class ImageCategoryWise implements Parcelable {
    @SerializedName("fld_crop_name")
    private String fldCropName;
    @SerializedName("fld_gallery_path")
    private String fldgallerypath;
    private ArrayList<ImageDetails> gallary_details;
    private String type;

    public String getFldCropName() {
        return fldCropName;
    }

    public String getFldgallerypath() {
        return fldgallerypath;
    }

    public ArrayList<ImageDetails> getGallary_details() {
        return gallary_details;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ImageCategoryWise> CREATOR = new Creator<ImageCategoryWise>() {
        @Override
        public ImageCategoryWise createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ImageCategoryWise.class);
        }

        @Override
        public ImageCategoryWise[] newArray(int size) {
            return new ImageCategoryWise[size];
        }
    };
}
