package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;
import com.ralvero.gorurabiotech.database.location.MyLocation;

import java.util.List;

/**
 * The user's route from getUserWiseLocationDetails: the points the app uploaded in the
 * "strAllLocations" array of addLocation, in the same form (latitude, longitude, time in millis).
 */
public class LocationRout {
    @SerializedName("fld_all_locations")
    private List<MyLocation> fldAllLocations;

    public List<MyLocation> getFldAllLocations() {
        return fldAllLocations;
    }
}
