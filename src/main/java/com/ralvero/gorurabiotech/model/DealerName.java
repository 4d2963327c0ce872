package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

/**
 * A dealer an order can be placed for, from getTalukaWiseOutletForOrder. A spinner shows its name.
 */
public class DealerName {
    @SerializedName("fld_outlet_id")
    private String fldOutletId;
    @SerializedName("fld_outlet_name")
    private String fldOutletName;

    public String getFldOutletId() {
        return fldOutletId;
    }

    @Override
    public String toString() {
        return fldOutletName;
    }
}
