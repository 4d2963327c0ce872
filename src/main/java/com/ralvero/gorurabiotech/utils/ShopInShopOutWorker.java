/*
 * Runs as periodic WorkManager work that, only between 08:00 and 19:00 local time, asks the fused
 * location provider for the last known location and registers for high-accuracy updates. The last
 * location arrives asynchronously in mLocation, and updates are delivered to mLocationCallback on
 * the main looper. doWork returns success in every case: outside the window, with no location, or
 * with permission missing.
 */
package com.ralvero.gorurabiotech.utils;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShopInShopOutWorker extends Worker {

    private static final String TAG = "MyWorker";
    private static final String DEFAULT_START_TIME = "08:00";
    private static final String DEFAULT_END_TIME = "19:00";
    /**
     * Updates are requested every 10000 ms (10 s). The fastest interval is half that, 5000 ms, the
     * shortest gap at which updates may be delivered.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private FusedLocationProviderClient mFusedLocationClient;
    private Location mLocation;
    private LocationCallback mLocationCallback;
    private List<Location> mLocations;
    private Context mContext;

    public ShopInShopOutWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        mLocations = new ArrayList<>();
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork: Done");
        Log.d(TAG, "onStartJob: STARTING JOB..");

        // Formatting the current time as HH:mm and parsing it back drops the date. All three Dates
        // then fall on the same epoch day, so the comparisons below check only time of day.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String currentTime = dateFormat.format(Calendar.getInstance().getTime());

        Date now, startTime, endTime;
        try {
            now = dateFormat.parse(currentTime);
            startTime = dateFormat.parse(DEFAULT_START_TIME);
            endTime = dateFormat.parse(DEFAULT_END_TIME);

            // Both comparisons are strict: 12:30 passes, while 07:59, exactly 08:00, exactly 19:00
            // and 19:30 all take the else branch.
            if (now.after(startTime) && now.before(endTime)) {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                    }
                };

                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
                locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                try {
                    // getLastLocation returns at once and the listener runs later, so mLocation
                    // may still be unset when doWork returns.
                    mFusedLocationClient.getLastLocation().addOnCompleteListener(
                            new OnCompleteListener<Location>() {
                                @Override
                                public void onComplete(@NonNull Task<Location> task) {
                                    if (task.isSuccessful() && task.getResult() != null) {
                                        mLocation = task.getResult();
                                    } else {
                                        Log.w(TAG, "Failed to get location.");
                                    }
                                }
                            });
                } catch (SecurityException unlikely) {
                    // These calls throw SecurityException when location permission is not granted;
                    // it is logged and the worker carries on.
                    Log.e(TAG, "Lost location permission." + unlikely);
                }
                try {
                    // Looper.getMainLooper makes updates arrive on the main thread, which exists
                    // even though doWork itself runs on a background thread.
                    mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());
                } catch (SecurityException unlikely) {
                    Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
                }
            } else {
                Log.d(TAG, "Time up to get location. Your time is : " + DEFAULT_START_TIME + " to " + DEFAULT_END_TIME);
            }
        } catch (ParseException e) {
        }
        return Result.success();
    }
}
