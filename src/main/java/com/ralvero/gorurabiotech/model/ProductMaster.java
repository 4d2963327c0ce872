package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

/**
 * A packing of a product, with the product's name and rate, from getProductDetailRates. A spinner
 * shows packing and rate; the order form keeps the quantity the user enters.
 */
public class ProductMaster {
    @SerializedName("fld_product_detail_id")
    private String fldProductDetailId;
    @SerializedName("fld_product_name")
    private String fldProductName;
    @SerializedName("fld_packing")
    private String fldPacking;
    @SerializedName("fld_rate")
    private double fldRate;
    private int quantity;

    public String getFldProductDetailId() {
        return fldProductDetailId;
    }

    public String getFldProductName() {
        return fldProductName;
    }

    public String getFldPacking() {
        return fldPacking;
    }

    public double getFldRate() {
        return fldRate;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return fldPacking + " - Rs. " + fldRate;
    }
}
