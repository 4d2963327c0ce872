package com.ralvero.gorurabiotech.model;

/**
 * One language version of a product's description (HTML), from getProductDetailsByProductId.
 */
public class ProductLanguage {
    private String productLanguage;
    private String productDescription;

    public String getProductLanguage() {
        return productLanguage;
    }

    public String getProductDescription() {
        return productDescription;
    }
}
