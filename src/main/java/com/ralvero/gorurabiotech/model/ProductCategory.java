package com.ralvero.gorurabiotech.model;

import java.util.ArrayList;

/**
 * A product category from getProducts, with the products it holds.
 */
public class ProductCategory {
    private String fld_product_category_name;
    private ArrayList<ProductDetails> product_details;

    public String getFld_product_category_name() {
        return fld_product_category_name;
    }

    public ArrayList<ProductDetails> getProduct_details() {
        return product_details;
    }
}
