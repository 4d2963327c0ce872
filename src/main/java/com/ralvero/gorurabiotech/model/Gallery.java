/*
 * Holds one certificate row whose values are set one by one by the code that reads the JSON, not
 * by Gson, so the field names here need not match the JSON keys. The id and description have
 * setters only, while the path, title and type can be read back.
 */
package com.ralvero.gorurabiotech.model;

/**
 * A certificate row of getGalleryDetails, filled by hand from the JSON.
 */
public class Gallery {
    /**
     * All five fields start null and stay null for any key the filling code skips.
     */
    private String fld_gallery_id;
    private String fld_gallery_path;
    private String fld_gallery_title;
    private String fld_gallery_description;
    private String fld_gallery_type;

    public void setFld_gallery_id(String fld_gallery_id) {
        this.fld_gallery_id = fld_gallery_id;
    }

    public String getFld_gallery_path() {
        return fld_gallery_path;
    }

    public void setFld_gallery_path(String fld_gallery_path) {
        this.fld_gallery_path = fld_gallery_path;
    }

    public String getFld_gallery_title() {
        return fld_gallery_title;
    }

    public void setFld_gallery_title(String fld_gallery_title) {
        this.fld_gallery_title = fld_gallery_title;
    }

    public void setFld_gallery_description(String fld_gallery_description) {
        this.fld_gallery_description = fld_gallery_description;
    }

    public String getFld_gallery_type() {
        return fld_gallery_type;
    }

    public void setFld_gallery_type(String fld_gallery_type) {
        this.fld_gallery_type = fld_gallery_type;
    }
}
