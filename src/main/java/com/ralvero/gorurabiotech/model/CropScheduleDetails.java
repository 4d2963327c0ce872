package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

/**
 * One image of a crop schedule (its "details").
 */
public class CropScheduleDetails {
    @SerializedName("fld_crop_schedule_detail_image_name")
    private String fldCropScheduleDetailImageName;

    public String getFldCropScheduleDetailImageName() {
        return fldCropScheduleDetailImageName;
    }
}
