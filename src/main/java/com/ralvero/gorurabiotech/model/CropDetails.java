package com.ralvero.gorurabiotech.model;

/**
 * A crop or cattle kind ({"fld_crop_id", "fld_crop_name"}). The form keeps the acres (or head
 * count) and the irrigation type the user enters for it.
 */
public class CropDetails {
    private String fld_crop_id;
    private String fld_crop_name;
    private String acer;
    private String fld_irrigation_id;

    public CropDetails(String fld_crop_id, String fld_crop_name) {
        this.fld_crop_id = fld_crop_id;
        this.fld_crop_name = fld_crop_name;
    }

    public String getFld_crop_id() {
        return fld_crop_id;
    }

    public String getFld_crop_name() {
        return fld_crop_name;
    }

    public String getAcer() {
        return acer;
    }

    public void setAcer(String acer) {
        this.acer = acer;
    }

    public String getFld_irrigation_id() {
        return fld_irrigation_id;
    }

    public void setFld_irrigation_id(String fld_irrigation_id) {
        this.fld_irrigation_id = fld_irrigation_id;
    }
}
