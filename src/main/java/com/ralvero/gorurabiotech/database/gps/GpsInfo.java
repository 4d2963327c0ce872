package com.ralvero.gorurabiotech.database.gps;

/**
 * One stored GPS/network state change. Gson sends these fields as they are named, in the
 * "strAllGpsInfo" array of addGpsInfo.
 */
public class GpsInfo {
    private String event;
    private boolean gpsEnabled;
    private boolean networkConnected;
    private long time;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public void setNetworkConnected(boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
