/*
 * Reads the location only while it is being built and never polls after that. For each enabled
 * provider it takes the last known fix at once, then registers for one more fix, which replaces
 * the first when it arrives on the main thread. The getters can be called at any later point and
 * return the newest fix that provider has given.
 */
package com.ralvero.gorurabiotech.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * The positions that the GPS and the network providers of Android's LocationManager give, kept
 * apart, so a submission can send both beside the fused location. Each starts from the
 * provider's last known fix and is refreshed by one new fix from that provider; 0 when neither
 * came.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";

    /**
     * Each value stays 0 until a fix arrives. The GPS pair and the network pair are set
     * independently, so one can be filled while the other is still 0.
     */
    private double networkLatitude, networkLongitude, gpsLatitude, gpsLongitude;

    public GPSTracker(Context context) {
        // Without fine or coarse permission the calls below would throw SecurityException, so the
        // tracker keeps its zeros.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // Each provider is tried on its own, so an error from GPS does not stop the network
        // lookup.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // A null last known location is ignored by setLocation.
                setLocation(provider, locationManager.getLastKnownLocation(provider));
                // Runs on the main looper and captures provider, so the fix goes into the matching
                // pair.
                locationManager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        setLocation(provider, location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // A permission or provider error leaves that pair as it was.
                Log.e(TAG, "No location from " + provider, e);
            }
        }
    }

    private void setLocation(String provider, Location location) {
        if (location == null) {
            return;
        }
        // Any provider other than GPS, here only network, fills the network pair.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            gpsLatitude = location.getLatitude();
            gpsLongitude = location.getLongitude();
        } else {
            networkLatitude = location.getLatitude();
            networkLongitude = location.getLongitude();
        }
    }

    public double getNetworkLatitude() {
        return networkLatitude;
    }

    public double getNetworkLongitude() {
        return networkLongitude;
    }

    public double getGPSLatitude() {
        return gpsLatitude;
    }

    public double getGPSLongitude() {
        return gpsLongitude;
    }
}
