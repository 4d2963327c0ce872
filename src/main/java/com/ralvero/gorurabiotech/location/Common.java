package com.ralvero.gorurabiotech.location;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.ralvero.gorurabiotech.R;

public class Common {
    /**
     * Preference key shared by the reader and writer below; the value persists in default
     * SharedPreferences across process restarts.
     */
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "LocationUpdates";

    /**
     * Returns true if requesting location updates, otherwise returns false.
     *
     * @param context The {@link Context}.
     */
    public static boolean requestingLocationUpdates(Context context) {
        // Reads false when the flag has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    /**
     * Stores the location updates state in SharedPreferences.
     *
     * @param requestingLocationUpdates The location updates state.
     */
    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    /**
     * Returns the welcome text used as the notification ticker; the location is not used.
     *
     * @param location The {@link Location}.
     */
    public static String getLocationText(Context context, Location location) {
        return "Welcome to " + context.getString(R.string.app_name);
    }

    public static CharSequence getNotificationTitle(Context context) {
        return context.getString(R.string.app_name);
    }
}
