package com.ralvero.gorurabiotech.model;

/**
 * An irrigation type ({"fld_id", "fld_irrigation_name"}). A spinner shows its name.
 */
public class IrrigationDetails {
    private String fld_id;
    private String fld_irrigation_name;

    public IrrigationDetails(String fld_id, String fld_irrigation_name) {
        this.fld_id = fld_id;
        this.fld_irrigation_name = fld_irrigation_name;
    }

    public String getFld_id() {
        return fld_id;
    }

    @Override
    public String toString() {
        return fld_irrigation_name;
    }
}
