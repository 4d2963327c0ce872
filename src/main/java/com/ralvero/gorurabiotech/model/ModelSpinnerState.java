package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

/**
 * A state from get_state ({"fld_state_id", "fld_name"}), parsed by Gson or built by hand. A
 * spinner shows its name.
 */
public class ModelSpinnerState {
    @SerializedName("fld_state_id")
    private String state_id;
    @SerializedName("fld_name")
    private String state_name;

    public ModelSpinnerState(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    public String getState_name() {
        return state_name;
    }

    @Override
    public String toString() {
        return state_name;
    }
}
