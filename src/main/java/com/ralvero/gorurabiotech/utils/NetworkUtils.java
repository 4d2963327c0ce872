package com.ralvero.gorurabiotech.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the active connection for the "strNetworkInfo" request fields.
 */
public class NetworkUtils {

    /**
     * "WIFI", "MOBILE/LTE" and the like, or "NO_NETWORK" when nothing is connected.
     */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NO_NETWORK";
        }
        String type = info.getTypeName() == null ? "UNKNOWN" : info.getTypeName();
        String subtype = info.getSubtypeName();
        return subtype == null || subtype.isEmpty() ? type : type + "/" + subtype;
    }
}
