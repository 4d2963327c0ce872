/*
 * Keeps one district's id and name together with the talukas the server nests inside it, so
 * picking a district gives its taluka list directly.
 */
package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A district from get_district_taluka ({"fld_dist_id", "fld_dist_name", "taluka": [...]}), parsed
 * by Gson or built by hand. A spinner shows its name.
 */
public class ModelSpinnerDistrict {
    @SerializedName("fld_dist_id")
    private String district_id;
    @SerializedName("fld_dist_name")
    private String district_name;
    /**
     * Gson fills this from the nested "taluka" array; it stays null when the JSON has no such key.
     */
    @SerializedName("taluka")
    private ArrayList<ModelSpinnerTaluka> talukaList;

    public ModelSpinnerDistrict(String district_id, String district_name, ArrayList<ModelSpinnerTaluka> talukaList) {
        this.district_id = district_id;
        this.district_name = district_name;
        this.talukaList = talukaList;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public ArrayList<ModelSpinnerTaluka> getTalukaList() {
        return talukaList;
    }

    /**
     * Returns only the name, so a list widget that calls toString shows the name and the id stays
     * hidden; a null name shows as "null".
     */
    @Override
    public String toString() {
        return district_name;
    }
}
