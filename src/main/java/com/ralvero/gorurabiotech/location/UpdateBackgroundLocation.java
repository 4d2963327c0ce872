/*
 * Starts an upload of stored locations for a transaction; each call builds a fresh LocationHelper,
 * and the overload with lastOutPunchTimeStamp hands that value to the helper's repository lookup.
 */
package com.ralvero.gorurabiotech.location;

import android.content.Context;

public class UpdateBackgroundLocation {
    public static void updateBackgroundLocation(Context context, String dailyTranId) {
        LocationHelper helper = new LocationHelper(context, dailyTranId);
        helper.getAllLocations();
    }

    public static void updateBackgroundLocation(Context context, String dailyTranId, long lastOutPunchTimeStamp) {
        LocationHelper helper = new LocationHelper(context, dailyTranId, lastOutPunchTimeStamp);
        helper.getAllLocations();
    }
}
