package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's expense allowance from getMonthlyDaLimit: the DA (daily allowance) limit and the
 * traveling amount the server worked out from the day's punches.
 */
public class Expense {
    @SerializedName("fld_da_limit")
    private double fldDaLimit;
    @SerializedName("fld_traveling_amount")
    private double fldTravelingAmount;

    public double getFldDaLimit() {
        return fldDaLimit;
    }

    public double getFldTravelingAmount() {
        return fldTravelingAmount;
    }
}
