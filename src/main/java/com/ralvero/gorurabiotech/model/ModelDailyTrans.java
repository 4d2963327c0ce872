package com.ralvero.gorurabiotech.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The last daily transaction from getLastTransaction: an In punch with no Out punch yet. ActHome
 * hands it to FragmentLastOutPunchDialog in a Bundle under "dailyTransaction".
 * fld_in_date_time is "yyyy-MM-dd HH:mm:ss"; fld_opening_km is empty or "0" when the In punch took
 * no kilometres.
 */
public class ModelDailyTrans implements Serializable {
    private String fld_in_date_time;
    private String fld_opening_km;

    public String getFld_opening_km() {
        return fld_opening_km;
    }

    /**
     * The In punch time, or null when the server sent none or another format.
     */
    public Date getInDateTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fld_in_date_time);
        } catch (Exception e) {
            return null;
        }
    }
}
