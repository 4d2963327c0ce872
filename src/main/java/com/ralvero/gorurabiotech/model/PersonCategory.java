/*
 * Pairs a category id with its display name, so a spinner shows the name while the chosen item
 * still yields the id.
 */
package com.ralvero.gorurabiotech.model;

/**
 * A person category from get_person_category. A spinner shows its name.
 */
public class PersonCategory {
    private String fld_category_id;
    private String fld_category_name;

    public PersonCategory(String fld_category_id, String fld_category_name) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    @Override
    public String toString() {
        return fld_category_name;
    }
}
