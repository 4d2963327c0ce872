/*
 * Every fix, whether from the fused client or from the platform providers, passes through onFix,
 * and every end of a round passes through complete, which unregisters both sources and cancels the
 * timeout before calling onCompleteLoc. The platform providers are asked only when the fused
 * request's task fails while requesting is still true. updateCount and requesting are reset for
 * each round, and the callbacks and the timeout all run on the main looper.
 */
package com.ralvero.gorurabiotech.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Fresh fixes for a screen that fills its form from the location. Creating it starts a round of
 * updates: onStartLoc, then onUpdateLoc for each fix, then onCompleteLoc once a fix within
 * ACCEPTED_ACCURACY_METERS came, MAX_UPDATES fixes came, or TIMEOUT_IN_MILLIS passed (at once
 * when no location permission is held). requestLocationUpdate starts another round;
 * removeLocationUpdate stops the round without a callback. Each fix also goes into the route
 * history that the next submission sends (Utilities.getLocationRouteHistory). Where Play
 * services cannot give updates, the round takes them from the device's GPS and network providers.
 */
public class MyLocationHelper {

    private static final String TAG = "MyLocationHelper";
    private static final long UPDATE_INTERVAL_IN_MILLIS = 2000;
    private static final long TIMEOUT_IN_MILLIS = 30000;
    private static final float ACCEPTED_ACCURACY_METERS = 20;
    /**
     * At the requested 2 s interval, five fixes worse than 20 m take about 10 s, so the 30 s
     * timeout matters when fixes come slower or not at all.
     */
    private static final int MAX_UPDATES = 5;

    public interface LocationUpdateListener {
        void onStartLoc();

        void onUpdateLoc(Location location);

        void onCompleteLoc();
    }

    private final Context context;
    private final LocationUpdateListener listener;
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the timeout that was posted.
     */
    private final Runnable timeout = this::complete;
    private int updateCount;
    private boolean requesting;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            // Only the newest fix of a delivered batch is counted.
            Location location = locationResult.getLastLocation();
            if (location != null) {
                onFix(location);
            }
        }
    };
    /**
     * One listener serves both providers and is kept in a field, so removeUpdates gets the
     * instance that was registered.
     */
    private final LocationListener platformListener = this::onFix;

    private void onFix(Location location) {
        updateCount++;
        new Utilities(context).addLocationRouteHistory(location);
        listener.onUpdateLoc(location);
        // Example: a first fix at 35 m only counts; a 12 m fix, or the fifth fix at any accuracy,
        // ends the round after its onUpdateLoc.
        if (location.getAccuracy() <= ACCEPTED_ACCURACY_METERS || updateCount >= MAX_UPDATES) {
            complete();
        }
    }

    public MyLocationHelper(Context context, LocationUpdateListener listener) {
        this.context = context;
        this.listener = listener;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // onStartLoc reaches the listener before the constructor returns, and so does
        // onCompleteLoc when no location permission is held.
        requestLocationUpdate();
    }

    public void requestLocationUpdate() {
        // Drops the previous round's timeout and listeners, so an old timeout cannot end this
        // round early.
        removeLocationUpdate();
        updateCount = 0;
        listener.onStartLoc();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "requestLocationUpdate: no location permission");
            listener.onCompleteLoc();
            return;
        }
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_IN_MILLIS).build();
        try {
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
                    .addOnFailureListener(e -> requestPlatformUpdates());
            requesting = true;
            handler.postDelayed(timeout, TIMEOUT_IN_MILLIS);
        } catch (SecurityException e) {
            Log.e(TAG, "requestLocationUpdate: ", e);
            listener.onCompleteLoc();
        }
    }

    public void removeLocationUpdate() {
        requesting = false;
        handler.removeCallbacks(timeout);
        fusedLocationClient.removeLocationUpdates(locationCallback);
        locationManager.removeUpdates(platformListener);
    }

    private void requestPlatformUpdates() {
        // A fused failure that arrives after the round ended registers nothing.
        if (!requesting) return;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Both enabled providers feed onFix, so GPS and network fixes together count
                // toward MAX_UPDATES; with neither enabled, only the timeout ends the round.
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_IN_MILLIS, 0, platformListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "requestPlatformUpdates: ", e);
        }
    }

    private void complete() {
        // When onFix calls this, it also removes the pending timeout, so the timeout does not send
        // onCompleteLoc a second time.
        removeLocationUpdate();
        listener.onCompleteLoc();
    }
}
