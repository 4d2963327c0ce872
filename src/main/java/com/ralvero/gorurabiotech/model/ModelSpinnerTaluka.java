package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

/**
 * A taluka inside a district's "taluka" list ({"fld_taluka_id", "fld_name"}). A spinner shows its
 * name.
 */
public class ModelSpinnerTaluka {
    @SerializedName("fld_taluka_id")
    private String taluka_id;
    @SerializedName("fld_name")
    private String taluka_name;

    public ModelSpinnerTaluka(String taluka_id, String taluka_name) {
        this.taluka_id = taluka_id;
        this.taluka_name = taluka_name;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    @Override
    public String toString() {
        return taluka_name;
    }
}
