package com.ralvero.gorurabiotech.model;

/**
 * A bank from getBankDetails. A spinner shows its name.
 */
public class Bank {
    private String fld_bank_name;

    @Override
    public String toString() {
        return fld_bank_name;
    }
}
