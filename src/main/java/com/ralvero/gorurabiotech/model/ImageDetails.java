package com.ralvero.gorurabiotech.model;

/**
 * One image or video of a gallery category (its "gallary_details").
 */
public class ImageDetails {
    private String fld_gallery_title;
    private String fld_gallery_path;

    public String getFld_gallery_title() {
        return fld_gallery_title;
    }

    public String getFld_gallery_path() {
        return fld_gallery_path;
    }
}
