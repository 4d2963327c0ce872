package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.location.MyLocationService;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.standin.StandInServer;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.ralvero.gorurabiotech.utils.SharedPreferencesGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the job tests: a fresh server stand-in on a free loopback port for each test,
 * the app pointed at it, and the states a user reaches before a job (logged in, punched in).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        ClassGlobal.Base_Url = "http://127.0.0.1:" + server.port() + "/";
        ClassGlobal.IMAGE_URL = ClassGlobal.Base_Url + "uploads/";
        for (String name : new String[]{"retrofit", "apiService"}) { // built for an earlier port
            Field field = RetrofitClient.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field preferences = SharedPreferencesGlobal.class.getDeclaredField("mMyPreferences"); // an earlier test's
        preferences.setAccessible(true);
        preferences.set(null, null);
        ClassGlobal.isOneCategory = false;
        Field roots = FileProvider.class.getDeclaredField("sCache"); // an earlier test's files folder
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ActHome.imageStoragePath = "";
        ActHome.isSelfieTaken = false;
        ActHome.popup_dialog = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
    }

    /** What FragmentLogin stores for a user of the stand-in's data, first-run dialogs seen. */
    protected JsonObject logIn(String userName) {
        JsonObject user = null;
        for (JsonObject u : server.list("users")) if (u.get("user_name").getAsString().equals(userName)) user = u;
        prefs().edit().putString("user_id", user.get("user_id").getAsString())
                .putString("user_name", userName).putBoolean("is_login", true)
                .putString("user_type", user.get("user_type").getAsString()).apply();
        SharedPreferencesGlobal.getInstance(app).setIsUserguidelinedataShown(true);
        SharedPreferencesGlobal.getInstance(app).setIsUserglocationPermission(true);
        return user;
    }

    /** The location, camera and phone permissions a user grants, and a GPS fix at that place. */
    protected void grantPermissionsAndFix(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** What Android hands ActHome when it binds the tracking service. */
    protected MyLocationService bindTracker() {
        MyLocationService tracker = Robolectric.setupService(MyLocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyLocationService.class), tracker.onBind(new Intent()));
        return tracker;
    }

    protected static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /** ActHome as the launcher starts it. */
    protected ActHome launchHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActHome home = Robolectric.buildActivity(ActHome.class, launch).setup().get();
        idle();
        return home;
    }

    /** Lets the main looper run what the app posted, including answers of the stand-in. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
