/*
 * Plain holder for one location fix: LocationRepository fills it from and writes it to the
 * "location" table, one field per column, and Gson turns it into JSON for upload. Coordinates are
 * doubles and time a long, while accuracy, provider, address and distance are strings kept as
 * given.
 */
package com.ralvero.gorurabiotech.database.location;

/**
 * One stored background fix. Gson sends these fields as they are named, in the "strAllLocations"
 * array of addLocation.
 */
public class MyLocation {
    private double latitude;
    private double longitude;
    /**
     * Millisecond time; LocationRepository sorts and filters fixes by it and deletes stored rows
     * that share it.
     */
    private long time;
    /**
     * Kept as text, not a number: it is stored in a TEXT column and sent as a JSON string.
     */
    private String accuracy;
    private String provider;
    private String address;
    /**
     * Text as well; nothing here computes it, it is stored and sent as given.
     */
    private String distance;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
