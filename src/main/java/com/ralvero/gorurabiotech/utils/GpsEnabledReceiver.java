package com.ralvero.gorurabiotech.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.ralvero.gorurabiotech.database.gps.GpsInfo;
import com.ralvero.gorurabiotech.database.gps.GpsRepository;

/**
 * Records the GPS and network state at each broadcast it is registered for (location provider
 * or connectivity change, screen on/off, user to background) as a GpsInfo row, which
 * UpdateGPSStatus uploads later.
 */
public class GpsEnabledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        GpsInfo gpsInfo = new GpsInfo();
        gpsInfo.setEvent(intent.getAction());
        gpsInfo.setGpsEnabled(locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        gpsInfo.setNetworkConnected(new ClassConnectionDetector(context).isConnectingToInternet());
        gpsInfo.setTime(System.currentTimeMillis());
        new GpsRepository(context).insertGpsInfo(gpsInfo);
    }
}
