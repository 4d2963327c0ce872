package com.ralvero.gorurabiotech.location;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.database.location.LocationRepository;
import com.ralvero.gorurabiotech.database.location.MyLocation;
import com.ralvero.gorurabiotech.utils.DateTimeUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Records a location about every 5 minutes while the user is punched in. Each fix is
 * reverse-geocoded and stored through LocationRepository. The service stops tracking once the time
 * passes the limit derived from the punch-in timestamp.
 */
public class MyLocationService extends Service {
    private static final String TAG = "MyLocationService";

    /**
     * The name of the channel for notifications.
     */
    private static final String CHANNEL_ID = "channelId";

    /**
     * Intent extra that makes onStartCommand remove updates and stop the service.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "com.demo.backgroundlocationq" +
            "started_from_notification";

    private final IBinder mBinder = new LocalBinder();

    /**
     * Contains parameters used by {@link com.google.android.gms.location.FusedLocationProviderApi}.
     */
    private LocationRequest mLocationRequest;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Callback for changes in location.
     */
    private LocationCallback mLocationCallback;

    private Handler mServiceHandler;

    /**
     * The current location.
     */
    private Location mLocation;

    /**
     * The time interval
     */
    private static final long UPDATE_INTERVAL_IN_MIL = 1000 * 60 * 5;
    private NotificationManager mNotificationManager;
    private LocationRepository locationRepository;
    private static final int NOTI_ID = 101;

    /**
     * Set by a configuration change so that the unbind which follows it does not promote the
     * service to foreground. onBind and onRebind reset it.
     */
    private boolean mChangingConfiguration = false;

    @Override
    public void onCreate() {
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        if (locationRepository == null) {
            locationRepository = new LocationRepository(this);
        }

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onNewLocation(locationResult.getLastLocation());
            }
        };
        createLocationRequest();


        HandlerThread handlerThread = new HandlerThread("LocationTest");
        handlerThread.start();
        mServiceHandler = new Handler(handlerThread.getLooper());
        mNotificationManager = (NotificationManager) getSystemService
                (NOTIFICATION_SERVICE);

        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance with no sound and no badge keeps the notification quiet when
            // onNewLocation re-posts it on each fix.
            CharSequence name = "NEW";
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null, null);
            mChannel.setShowBadge(false);

            // Set the Notification Channel for the Notification Manager.
            mNotificationManager.createNotificationChannel(mChannel);
            // Only on O and above does the service enter the foreground here. Below O it does so
            // only from onUnbind.
            startForeground(NOTI_ID, getNotification());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // Check if it is called when punched out
        if (intent != null) {
            // stopSelf() does not return early, so execution continues to the punch check below in
            // the same call.
            boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                    false);
            if (startedFromNotification) {
                removeLocationUpdates();
                stopSelf();
            }
        }

        // The punch state is checked on every start, including sticky restarts.
        if (ClassGlobal.isInPunched(this)) {
            requestLocationUpdates();
        } else {
            removeLocationUpdates();
        }

        // After the process is killed, the system recreates the service and calls this with a null
        // intent. That is why the intent is checked above.
        return START_STICKY;
    }

    public void removeLocationUpdates() {
        Log.d(TAG, "removeLocationUpdates: ");
        try {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            // Clears the flag first, so onUnbind does not re-enter the foreground. The catch below
            // restores it to true if any step throws.
            Common.setRequestingLocationUpdates(this, false);
            // The service leaves the foreground if it is running, then stops itself.
            if (isServiceRunningInForeground(this)) {
                stopForeground(true);
            }
            stopSelf();
            // Cancels every notification posted by this app, not only NOTI_ID.
            mNotificationManager.cancelAll();
        } catch (Exception unlikely) {
            Common.setRequestingLocationUpdates(this, true);
            unlikely.printStackTrace();
        }
    }

    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MIL);
        mLocationRequest.setFastestInterval(UPDATE_INTERVAL_IN_MIL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void onNewLocation(Location location) {
        Log.d(TAG, "onNewLocation: ");
        long punchInTimestamp = ClassGlobal.getInPunchDate(this);

        final Calendar calendar = Calendar.getInstance();
        final long millisNow = calendar.getTimeInMillis();

        // Once the current time passes the limit DateTimeUtils derives from the punch-in
        // timestamp, tracking stops and this fix is dropped.
        if (millisNow > DateTimeUtils.getInPunchDateWithMidNightTime(punchInTimestamp)) {
            removeLocationUpdates();
            return;
        }

        mLocation = location;

        // Storage happens inside this call, with an empty address when geocoding finds none.
        getCompleteAddressString(location);

        //Update notification content if running as a foreground service.
        if (isServiceRunningInForeground(this)) {
            mNotificationManager.notify(NOTI_ID, getNotification());
        }
    }

    /**
     * Returns the {@link NotificationCompat} used as part of the foreground service.
     */
    private Notification getNotification() {
        // The extra marks starts that come from the notification; tapping it sends this intent.
        Intent intent = new Intent(this, MyLocationService.class);

        String text = Common.getLocationText(this, mLocation);

        // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("Welcome To Harvest Field")
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setTicker(text)
                .setSound(null)
                .setVibrate(null)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getService(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }

        return builder.build();
    }

    /**
     * True whenever a service with this class name appears in the running list, whether or not it
     * is in the foreground.
     */
    private boolean isServiceRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the location updates service.
     */
    public void startLocationUpdatesService() {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MyLocationService.class);
        startService(intent);
    }

    /**
     * Makes a request for location updates.
     * Note: Call {@link #startLocationUpdatesService()} before making this call.
     */
    public void requestLocationUpdates() {
        // Set before the request; the catch below clears it again when the request throws
        // SecurityException.
        Common.setRequestingLocationUpdates(this, true);

        try {
            // Callbacks come on the service's handler thread, so geocoding and database inserts
            // stay off the main thread.
            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, mServiceHandler.getLooper());
        } catch (SecurityException unlikely) {
            Common.setRequestingLocationUpdates(this, false);
            unlikely.printStackTrace();
        }
    }

    /**
     * Returns the binder for local clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // While a client is bound, the service leaves the foreground. onUnbind brings it back if
        // updates are still requested.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Skipped when the unbind comes from a configuration change or when updates are no longer
        // requested.
        if (!mChangingConfiguration && Common.requestingLocationUpdates(this)) {
            startForeground(NOTI_ID, getNotification());
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        mServiceHandler.removeCallbacks(null);
        mServiceHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public MyLocationService getService() {
            return MyLocationService.this;
        }
    }

    /**
     * Stores one fix with its address and its distance from the previous stored fix. The previous
     * coordinates are kept in SharedPreferences as floats.
     */
    void saveLocationToDatabase(Location location, String locationAddress) {


        MyLocation myLocation = new MyLocation();
        Double distanceInMeter = 0.0;

        // last lat and long details get from sharedPreferance
        SharedPreferences sharedPreferences = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
        float lastLatitudeDetails = sharedPreferences.getFloat("lastLatitudeDetails", 0.0F);
        float lastLongitudeDetails = sharedPreferences.getFloat("lastLongitudeDetails", 0.0F);

        // Calculate distance
        if (lastLatitudeDetails != 0.0F && lastLongitudeDetails != 0.0F) {
            float meterDistance = 0.0F;
            //Last lat and long location
            Location locationA = new Location("");
            locationA.setLatitude(lastLatitudeDetails);
            locationA.setLongitude(lastLongitudeDetails);

            //new location
            Location locationB = new Location("");
            locationB.setLatitude(location.getLatitude());
            locationB.setLongitude(location.getLongitude());

            if (locationA.getLatitude() != 0.0) {
                meterDistance = locationA.distanceTo(locationB);
            }

            try {
                // Rounds to two decimals through format and parse, e.g. 123.456f becomes "123.46",
                // which parses to 123.46, and 0.5f becomes ".50", which parses to 0.5. Format and
                // parse share one locale, so the round trip holds.
                DecimalFormat precision = new DecimalFormat("##.00");
                String numberFormat = precision.format(meterDistance);
                Number num = precision.parse(numberFormat);
                distanceInMeter = num.doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // update  sharedPreferneces
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Float storage keeps about 7 significant digits of each coordinate.
            editor.putFloat("lastLatitudeDetails", (float) location.getLatitude());
            editor.putFloat("lastLongitudeDetails", (float) location.getLongitude());
            // commit() writes synchronously, so the next fix reads these values.
            editor.commit();

        } else {
            // For first sharedPreferneces
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat("lastLatitudeDetails", (float) location.getLatitude());
            editor.putFloat("lastLongitudeDetails", (float) location.getLongitude());
            editor.commit();
        }

        myLocation.setLatitude(location.getLatitude());
        myLocation.setLongitude(location.getLongitude());
        myLocation.setTime(location.getTime());
        // Accuracy and distance are stored as strings.
        myLocation.setAccuracy(String.valueOf(location.getAccuracy()));
        myLocation.setProvider(location.getProvider());
        myLocation.setAddress(locationAddress);
        myLocation.setDistance(String.valueOf(distanceInMeter));
        locationRepository.insertLocation(myLocation);
        Log.i("MyLocationService", "New location saved in DB : " + DateTimeUtils.getFormattedDatetime("yyyy-MM-dd hh:mm a", myLocation.getTime()));
    }

    /**
     * Reverse-geocodes the fix and saves it with the joined address lines. When geocoding finds
     * nothing or throws, the exception is logged and the fix is saved with an empty address. The
     * callers ignore the return value.
     */
    private String getCompleteAddressString(Location location) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Requests at most one address.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                // getMaxAddressLineIndex() is -1 when there are no lines, which leaves an empty
                // address. Every line, including the last, is followed by "\n".
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCompleteAddressString: ", e);
        }
        saveLocationToDatabase(location, strAdd);
        return strAdd;
    }
}
