package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

/**
 * An expense head from getExpenseParameters. The form keeps the amount the user enters and the
 * local path of the bill photo for it.
 */
public class ExpenseParameters {
    @SerializedName("fld_exp_id")
    private String fldExpId;
    @SerializedName("fld_exp_name")
    private String fldExpName;
    private double amount;
    private String fldImageName;

    public String getFldExpId() {
        return fldExpId;
    }

    public String getFldExpName() {
        return fldExpName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getFldImageName() {
        return fldImageName;
    }

    public void setFldImageName(String fldImageName) {
        this.fldImageName = fldImageName;
    }
}
