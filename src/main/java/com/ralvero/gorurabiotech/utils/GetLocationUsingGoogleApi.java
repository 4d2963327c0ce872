package com.ralvero.gorurabiotech.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;

/**
 * The current location through Google's fused location provider.
 *
 * The constructor fetches the last known location, which getLocation returns unless the
 * device has a newer fix (the activity bounds that request to its life).
 * requestLocationUpdates asks for fresh high-accuracy fixes; each one is kept as the location
 * and added to the route history. The cycle ends with the first fix within
 * ACCEPTED_ACCURACY_METERS, or, while checkLocationForCount is set, with the most accurate fix
 * once MAX_LOCATION_CALLS fixes have come. The chosen fix is then broadcast through
 * Utilities.broadcastLocation (ClassGlobal.BROADCAST_NAME, extras "latitude"/"longitude").
 * Without a fix no broadcast is sent; the callers' own timeout then broadcasts what they have.
 */
public class GetLocationUsingGoogleApi {

    private static final String TAG = "GetLocationGoogleApi";
    private static final long UPDATE_INTERVAL_IN_MILLIS = 2000;
    private static final long MAX_REQUEST_DURATION_IN_MILLIS = 60000;
    private static final float ACCEPTED_ACCURACY_METERS = 20;
    private static final int MAX_LOCATION_CALLS = 5;

    /** Fixes received in the current cycle. */
    public static int locationCallCount = 0;
    /** Update requests started in the current cycle. */
    public static int locationRequestCount = 0;
    /** When set, a cycle ends after MAX_LOCATION_CALLS fixes even if none is accurate enough. */
    public static boolean checkLocationForCount = true;

    private final Context context;
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationRequest locationRequest;
    private Location location;
    private Location bestLocation;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            Location fix = locationResult.getLastLocation();
            if (fix == null) {
                return;
            }
            locationCallCount++;
            setLocation(fix);
            new Utilities(context).addLocationRouteHistory(fix);
            if (bestLocation == null || fix.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = fix;
            }
            if (fix.getAccuracy() <= ACCEPTED_ACCURACY_METERS
                    || (checkLocationForCount && locationCallCount >= MAX_LOCATION_CALLS)) {
                fusedLocationClient.removeLocationUpdates(this);
                new Utilities(context).broadcastLocation(context, bestLocation.getLatitude(), bestLocation.getLongitude());
            }
        }
    };

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_IN_MILLIS)
                .setDurationMillis(MAX_REQUEST_DURATION_IN_MILLIS)
                .build();
        if (hasLocationPermission()) {
            try {
                fusedLocationClient.getLastLocation().addOnSuccessListener(activity, last -> {
                    if (last != null && location == null) {
                        setLocation(last);
                    }
                });
            } catch (SecurityException e) {
                Log.e(TAG, "getLastLocation: ", e);
            }
        }
    }

    /**
     * True when a location permission is held and the GPS or the network provider is on.
     */
    public boolean canGetLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return hasLocationPermission() && manager != null
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The newest of the latest fix this helper has and the device's last known GPS and network
     * fixes; null when there is none.
     */
    public Location getLocation() {
        Location newest = location;
        if (hasLocationPermission()) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location last = manager == null ? null : manager.getLastKnownLocation(provider);
                    if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.e(TAG, "getLastKnownLocation: ", e);
                }
            }
        }
        return newest;
    }

    /**
     * Asks Google Play services to turn location on, through its own dialog; the answer comes to
     * the activity's onActivityResult with requestCode. False when Play services are missing,
     * so the caller offers the system settings instead.
     */
    public boolean enableGps(final Activity activity, final int requestCode) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            return false;
        }
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnFailureListener(activity, e -> {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                        } catch (IntentSender.SendIntentException ex) {
                            Log.e(TAG, "enableGps: ", ex);
                        }
                    } else {
                        Log.e(TAG, "enableGps: ", e);
                    }
                });
        return true;
    }

    /**
     * Starts a cycle of fresh fixes that ends in one location broadcast (see the class comment).
     */
    public void requestLocationUpdates() {
        if (!hasLocationPermission()) {
            Log.e(TAG, "requestLocationUpdates: no location permission");
            return;
        }
        locationRequestCount++;
        bestLocation = null;
        fusedLocationClient.removeLocationUpdates(locationCallback);
        try {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "requestLocationUpdates: ", e);
        }
    }

    /**
     * Keeps the fix, and also stores it as "currentLatitude"/"currentLongitude", the last
     * location the remark screen falls back to.
     */
    private void setLocation(Location fix) {
        location = fix;
        context.getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).edit()
                .putString("currentLatitude", String.valueOf(fix.getLatitude()))
                .putString("currentLongitude", String.valueOf(fix.getLongitude()))
                .apply();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
