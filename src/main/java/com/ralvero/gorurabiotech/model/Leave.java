package com.ralvero.gorurabiotech.model;

import com.google.gson.annotations.SerializedName;

/**
 * A leave of the user from getLeaveDetails: what FragmentAddLeave sends with addLeave (dates as
 * dd-MM-yyyy, the start and end leave types, the day count and the reason), plus the status the
 * server may give it.
 */
public class Leave {
    @SerializedName("fld_from_date")
    private String fldFromDate;
    @SerializedName("fld_end_date")
    private String fldEndDate;
    @SerializedName("fld_start_leave_type")
    private String fldStartLeaveType;
    @SerializedName("fld_end_leave_type")
    private String fldEndLeaveType;
    @SerializedName("fld_total_leave_days")
    private String fldTotalLeaveDays;
    @SerializedName("fld_reason")
    private String fldReason;
    @SerializedName("fld_status")
    private String fldStatus;

    public String getFldFromDate() {
        return fldFromDate;
    }

    public String getFldEndDate() {
        return fldEndDate;
    }

    public String getFldStartLeaveType() {
        return fldStartLeaveType;
    }

    public String getFldEndLeaveType() {
        return fldEndLeaveType;
    }

    public String getFldTotalLeaveDays() {
        return fldTotalLeaveDays;
    }

    public String getFldReason() {
        return fldReason;
    }

    public String getFldStatus() {
        return fldStatus;
    }
}
