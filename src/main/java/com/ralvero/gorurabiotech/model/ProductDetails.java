/*
 * Takes a product's id and name in the constructor and sets path and contents later. Serializable
 * lets the whole object go into a Bundle.
 */
package com.ralvero.gorurabiotech.model;

import java.io.Serializable;

/**
 * A product as the product screens pass it to each other in a Bundle under "productDetails".
 */
public class ProductDetails implements Serializable {
    private String fld_product_id;
    private String fld_product_name;
    /**
     * Path and contents stay null until their setters run, since the constructor takes only id and
     * name.
     */
    private String fld_product_path;
    private String fld_product_contents;

    public ProductDetails(String fld_product_id, String fld_product_name) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public void setFld_product_path(String fld_product_path) {
        this.fld_product_path = fld_product_path;
    }

    public void setFld_product_contents(String fld_product_contents) {
        this.fld_product_contents = fld_product_contents;
    }
}
