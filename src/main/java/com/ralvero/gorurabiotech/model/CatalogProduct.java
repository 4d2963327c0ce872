/*
 * Holds four read-only strings with no setters or annotations, so the Java field names are the
 * JSON keys, and any key the server leaves out stays null.
 */
package com.ralvero.gorurabiotech.model;

/**
 * A product of a crop, from getProductsByCrop.
 */
public class CatalogProduct {
    private String productId;
    private String productName;
    private String productContents;
    private String productPath;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductContents() {
        return productContents;
    }

    public String getProductPath() {
        return productPath;
    }
}
