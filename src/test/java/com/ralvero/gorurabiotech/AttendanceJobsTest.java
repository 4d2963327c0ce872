/*
 * Seven end-to-end jobs are driven through ActHome's own views and dialogs under Robolectric, with
 * every request answered by the test server that AppTestSupport starts. Each test first builds its
 * starting state: a logged-in user, permissions and a device fix, an open day held by both the
 * server and the preferences, and stored route fixes. It then clicks, lets the main looper run,
 * and checks both the screen and what the server recorded through AttendanceRoutes. Asynchronous
 * answers are awaited with waitUntil on the preferences, on the latest alert's text or on the
 * server's records. Play services delivers nothing here, so the tracking service gets its fix
 * through a reflective call into its callback.
 */
package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonElement;
import com.ralvero.gorurabiotech.database.gps.GpsRepository;
import com.ralvero.gorurabiotech.database.location.LocationRepository;
import com.ralvero.gorurabiotech.database.location.MyLocation;
import com.ralvero.gorurabiotech.location.Common;
import com.ralvero.gorurabiotech.location.MyLocationService;
import com.ralvero.gorurabiotech.location.UpdateBackgroundLocation;
import com.ralvero.gorurabiotech.location.UpdateGPSStatus;
import com.ralvero.gorurabiotech.making.Activity.ActCamera;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.making.Fragment.FragmentExpenseMaster;
import com.ralvero.gorurabiotech.making.Fragment.FragmentLogin;
import com.ralvero.gorurabiotech.standin.AttendanceRoutes;
import com.ralvero.gorurabiotech.standin.AttendanceRoutes.DailyTrans;
import com.ralvero.gorurabiotech.utils.SharedPreferencesGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Jobs J1-J7 of issue 7, each run from ActHome as a user runs it, against the server stand-in. */
public class AttendanceJobsTest extends AppTestSupport {

    @Test
    public void j1HomeShowsTheOrganizationHtmlThenItsCacheAndRaisesUpdateFlags() {
        // The expected HTML is read from the test server's data, so the test follows whatever home
        // page that data holds.
        String html = server.data.getAsJsonObject("organization").get("organizationHome").getAsString();
        ActHome home = launchHome();
        // The preference holds the cached HTML once the organization answer has been stored;
        // shownHtml then checks that the WebView received the same text.
        waitUntil("organization HTML", () -> html.equals(SharedPreferencesGlobal.getInstance(app).getHomeData()));
        assertEquals(html, shownHtml(home));
        // The update answers raise the video, product and gallery flags and store the product date
        // given by the test server.
        waitUntil("update dates", () -> prefs().getBoolean("isGetVideo", false));
        assertEquals("2024-05-02 10:00:00", prefs().getString("productUpdatedDate", ""));
        assertTrue(prefs().getBoolean("isGetProduct", false) && prefs().getBoolean("isGetGallery", false));

        // The next start shows the cache, not what the server now holds.
        server.data.getAsJsonObject("organization").addProperty("organizationHome", "<p>changed</p>");
        // Clearing the video date and flag gives the second start a fresh signal: once isGetVideo
        // is raised again, that start has received its update answer.
        prefs().edit().putString("videoUpdatedDate", "").putBoolean("isGetVideo", false).commit();
        ActHome again = launchHome();
        waitUntil("update dates", () -> prefs().getBoolean("isGetVideo", false));
        // After the second start, the WebView and the cached preference still hold the first HTML,
        // although the server now returns changed text.
        assertEquals(html, shownHtml(again));
        assertEquals(html, SharedPreferencesGlobal.getInstance(app).getHomeData());
    }

    @Test
    public void j2LoginRefusedThenAcceptedThenLogout() {
        ActHome home = launchHome();
        // With nothing stored, the login entry reads LOGIN and opens FragmentLogin in
        // content_frame.
        assertEquals("LOGIN", text(home, R.id.tv_login));
        home.findViewById(R.id.tr_login).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentLogin);
        EditText userName = home.findViewById(R.id.etUserName);
        EditText password = home.findViewById(R.id.etPassword);
        // Submitting empty fields sets an error on the user name at once, with no request to wait
        // for.
        home.findViewById(R.id.btnLogin).performClick();
        assertNotNull(userName.getError());

        userName.setText("ramesh");
        password.setText("wrong");
        home.findViewById(R.id.btnLogin).performClick();
        // The server refuses a wrong password with an alert, and is_login stays false.
        waitUntil("refusal", () -> alertText().equals("Invalid user name or password"));
        assertFalse(prefs().getBoolean("is_login", false));

        password.setText("ramesh123");
        home.findViewById(R.id.btnLogin).performClick();
        waitUntil("login", () -> prefs().getBoolean("is_login", false));
        // user_id 2 and sales_officer come from the test server's user data; on success, ActHome
        // is started again.
        assertEquals("2", prefs().getString("user_id", ""));
        assertEquals("sales_officer", prefs().getString("user_type", ""));
        assertEquals(ActHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ActHome loggedIn = launchHome();
        assertEquals("LOGOUT", text(loggedIn, R.id.tv_login));
        loggedIn.findViewById(R.id.tr_login).performClick();
        // Logging out asks first; the positive button clears is_login and user_id and finishes the
        // activity.
        assertEquals("Are you sure to logout?", alertText());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("is_login", false));
        assertEquals("", prefs().getString("user_id", ""));
        assertTrue(loggedIn.isFinishing());
    }

    @Test
    public void j3InPunchWithSelfieVehicleAndKmStartsTracking() throws Exception {
        logIn("ramesh");
        // The In latitude checked below is this fix's 18.52, since no fused fix comes during the
        // punch.
        grantPermissionsAndFix(18.52, 73.85);
        bindTracker();
        ActHome home = launchHome();
        assertEquals("IN PUNCH", text(home, R.id.tv_in_out));
        home.findViewById(R.id.tr_in_out).performClick();
        waitUntil("In punch question", () -> alertText().equals("Are you sure you want to Punch In?"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        Spinner vehicles = ActHome.popup_dialog.findViewById(R.id.spTravelingMode);
        // The vehicle types come from the server, so the spinner is read only after its adapter is
        // set.
        waitUntil("vehicle types", () -> vehicles.getAdapter() != null);
        assertEquals("Own Bike", vehicles.getSelectedItem().toString());
        takeSelfie(home);
        ((EditText) ActHome.popup_dialog.findViewById(R.id.etOpeningKm)).setText("120");
        submitAndLocate();
        waitUntil("In punch answer", () -> alertText().equals("Punched In Successfully"));

        DailyTrans open = attendance().transactions.get(0);
        assertEquals("120", open.fld_opening_km);
        // Own Bike, the default choice in the spinner, is posted as vehicle type id 2.
        assertEquals("2", open.fld_vehicle_type_id);
        assertEquals("18.52", open.fld_in_latitude);
        // The km image is posted as a file name ending in .jpg, taken from the photo that
        // takeSelfie wrote.
        assertTrue(open.fld_starting_km_image.endsWith(".jpg"));
        assertTrue(ShadowLog.getLogsForTag("Retro").isEmpty()); // no request bodies in the log
        // After the answer, the button reads OUT PUNCH, ClassGlobal reports the user as punched
        // in, and the tracking service has been started.
        assertEquals("OUT PUNCH", text(home, R.id.tv_in_out));
        assertTrue(ClassGlobal.isInPunched(app));
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void j4OutPunchRefusesClosingKmBelowOpeningThenOpensExpenses() throws Exception {
        logIn("ramesh");
        grantPermissionsAndFix(18.53, 73.86);
        // The open day carries opening km 120; the Out form shows it prefilled, and closing km is
        // checked against it.
        punchedInToday("120");
        // A single background route fix stamped now, which the Out punch uploads as the only point
        // for user 2.
        new LocationRepository(app).insertLocation(fix(18.525, 73.855, System.currentTimeMillis()));
        bindTracker();
        ActHome home = launchHome();
        assertEquals("OUT PUNCH", text(home, R.id.tv_in_out));
        home.findViewById(R.id.tr_in_out).performClick();
        assertEquals("Are you sure you want to Punch Out?", alertText());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        Spinner vehicles = ActHome.popup_dialog.findViewById(R.id.spTravelingMode);
        waitUntil("vehicle types", () -> vehicles.getAdapter() != null);
        assertEquals("Own Bike", vehicles.getSelectedItem().toString());
        assertEquals("120", ((EditText) ActHome.popup_dialog.findViewById(R.id.etOpeningKm)).getText().toString());
        takeSelfie(home);
        EditText closingKm = ActHome.popup_dialog.findViewById(R.id.etClosingKm);
        closingKm.setText("100");
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
        // 100 is below the opening 120, so a refusal alert appears and the form stays open; 150
        // then passes.
        assertEquals("Closing KM cannot be less than opening KM..!", alertText());
        assertTrue(ActHome.popup_dialog.isShowing());

        clickAlert(DialogInterface.BUTTON_POSITIVE);
        closingKm.setText("150");
        submitAndLocate();
        waitUntil("Out punch answer", () -> alertText().equals("Punched Out Successfully"));
        DailyTrans day = attendance().transactions.get(0);
        assertEquals("150", day.fld_closing_km);
        assertTrue(day.fld_closing_km_image.endsWith(".jpg"));
        assertEquals("IN PUNCH", text(home, R.id.tv_in_out));
        assertFalse(ClassGlobal.isInPunched(app));
        // Confirming the success alert opens FragmentExpenseMaster in content_frame.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentExpenseMaster);
        // The route upload after the Out punch sends the one stored fix.
        waitUntil("route upload", () -> uploadedPoints("2").size() == 1);
    }

    @Test
    public void j5ForcedOutPunchOfAnOpenEarlierDay() {
        logIn("ramesh");
        grantPermissionsAndFix(18.52, 73.85);
        // Yesterday at 09:00:00 is the open day's In time, and the fixes below are timed from it.
        Calendar in = Calendar.getInstance();
        in.add(Calendar.DAY_OF_MONTH, -1);
        in.set(Calendar.HOUR_OF_DAY, 9);
        in.set(Calendar.MINUTE, 0);
        in.set(Calendar.SECOND, 0);
        // The server's transaction keeps date and time as yyyy-MM-dd HH:mm:ss, while the
        // attend_date preference uses dd-MM-yyyy.
        openDay(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.getTime()), "100");
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(in.getTime())).apply();
        // 8 h after 09:00 is 17:00, before the 18:00 Out time chosen below, so this fix is sent
        // and its 18.6 becomes the Out latitude.
        new LocationRepository(app).insertLocation(fix(18.6, 73.9, in.getTimeInMillis() + 8 * 3600_000L));
        long afterOut = in.getTimeInMillis() + 10 * 3600_000L; // after the 18:00 Out punch: not sent
        new LocationRepository(app).insertLocation(fix(18.7, 73.95, afterOut));
        ActHome home = launchHome();
        // isAttend is true but attend_date is yesterday, so the button reads IN PUNCH and tapping
        // it asks about the open day.
        assertEquals("IN PUNCH", text(home, R.id.tv_in_out));
        home.findViewById(R.id.tr_in_out).performClick();
        waitUntil("open day question", () -> alertText().equals(app.getString(R.string.msg_force_out_punch)));
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.etOutTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // With the In day's minutes and seconds at zero, picking 18:00 makes the posted Out time
        // yesterday at 18:00:00.
        picker.updateTime(18, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText closingKm = form.findViewById(R.id.etClosingKm);
        closingKm.setText("90");
        // 90 is below the opening 100, so the closing km field gets an error.
        form.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(closingKm.getError());
        closingKm.setText("130");
        ((EditText) form.findViewById(R.id.etRemark)).setText("Forgot to punch out");
        form.findViewById(R.id.btnSubmit).performClick();
        // The form restarts ActHome with isForceOutPunch; the test builds that activity from the
        // same intent, and its Out punch is the one answered.
        Intent forced = shadowOf(home).getNextStartedActivity();
        assertTrue(forced.getBooleanExtra("isForceOutPunch", false));

        ActHome after = Robolectric.buildActivity(ActHome.class, forced).setup().get();
        waitUntil("forced Out punch answer", () -> alertText().equals("Punched Out Successfully"));
        DailyTrans day = attendance().transactions.get(0);
        // Expected Out time: the In day with the hour set to 18, since the minute and second were
        // zeroed above.
        in.set(Calendar.HOUR_OF_DAY, 18);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.getTime()), day.fld_out_date_time);
        assertEquals("130", day.fld_closing_km);
        assertEquals("18.6", day.fld_out_latitude);
        assertEquals("IN PUNCH", text(after, R.id.tv_in_out));
        // Only the 17:00 fix is uploaded and removed from the table; the 19:00 fix stays as the
        // single row.
        waitUntil("sent fix removed, later one kept", () -> {
            List<MyLocation> kept = new LocationRepository(app).getLocationsAsync(Long.MAX_VALUE);
            return uploadedPoints("2").size() == 1 && kept.size() == 1 && kept.get(0).getTime() == afterOut;
        });
    }

    @Test
    public void j6PinCurrentLocationWithRemark() {
        logIn("ramesh");
        grantPermissionsAndFix(18.54, 73.87);
        punchedInToday("120");
        bindTracker();
        ActHome home = launchHome();
        home.findViewById(R.id.ivPinLocation).performClick();
        assertEquals("Do you want to send your current location?", alertText());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        ((EditText) ActHome.popup_dialog.findViewById(R.id.etRemark)).setText("Met dealer at Haveli");
        submitAndLocate();
        waitUntil("pin answer", () -> alertText().equals("Pin Successfully"));
        DailyTrans day = attendance().transactions.get(0);
        // Exactly one pin is recorded, with the typed remark and the granted fix's latitude; the
        // day stays open and the user stays punched in.
        assertEquals(1, day.pins.size());
        assertEquals("Met dealer at Haveli", day.pins.get(0).get("remark"));
        assertEquals("18.54", day.pins.get(0).get("latitude"));
        assertNull(day.fld_out_date_time);
        assertTrue(ClassGlobal.isInPunched(app));
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void j7TrackingStoresFixesAndGpsChangesAndUploadsThem() throws Exception {
        logIn("ramesh");
        grantPermissionsAndFix(18.52, 73.85);
        punchedInToday("120");
        MyLocationService service = bindTracker();
        ActHome home = launchHome();
        // Robolectric records started services without running them, so the test passes ActHome's
        // start intent to the bound service's onStartCommand itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), start.getComponent().getClassName());
        service.onStartCommand(start, 0, 1);
        assertTrue(Common.requestingLocationUpdates(app));

        // One fused fix goes to the service's callback; turning GPS off afterwards is the change
        // recorded in the GPS record uploaded below.
        deliverFix(service, 18.56, 73.88);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        waitUntil("stored fix", () -> new LocationRepository(app).getLocationsAsync(Long.MAX_VALUE).size() == 1);

        // Runs the route and GPS uploads directly; their results land in the test server's
        // locations and gpsInfo for user 2.
        UpdateBackgroundLocation.updateBackgroundLocation(home, "1");
        UpdateGPSStatus.updateGpsStatus(home);
        waitUntil("uploads", () -> uploadedPoints("2").size() == 1 && attendance().gpsInfo.containsKey("2"));
        // The address is the shadow geocoder's single line followed by a newline, as stored with
        // the fix.
        assertEquals("Market Yard, Pune\n", uploadedPoints("2").get(0).getAsJsonObject().get("address").getAsString());
        // The first uploaded GPS record says GPS was off, which comes from the provider change
        // above.
        assertFalse(attendance().gpsInfo.get("2").get(0).getAsJsonObject().get("gpsEnabled").getAsBoolean());
        // After the uploads both local tables are empty; gpsRows waits for the repository's answer
        // on its own.
        waitUntil("local tables cleared", () -> new LocationRepository(app).getLocationsAsync(Long.MAX_VALUE).isEmpty()
                && gpsRows(app) == 0);
    }

    // ---------------------------------------------------------------- helpers

    /** The device's geocoder, which knows the address of every place. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        /**
         * Any coordinates and any maxResults get the same single English address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "Market Yard, Pune");
            return Collections.singletonList(address);
        }
    }

    /**
     * The test server's attendance state, read directly to check what the app posted.
     */
    private AttendanceRoutes attendance() {
        return server.routes(AttendanceRoutes.class);
    }

    /** An In punch of today kept by the stand-in and by ActHome's preferences, vehicle Own Bike. */
    private void punchedInToday(String openingKm) {
        openDay(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), openingKm);
        // The preferences mark ActHome as punched in today with this opening km, and openDay gives
        // the server the matching open transaction.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", today()).putInt("msg", 1)
                .putString("openingKm", openingKm).putInt("travelingMode", 1).apply();
    }

    /** ramesh's open day as the stand-in keeps it after his In punch. */
    private void openDay(String inDateTime, String openingKm) {
        // The ids match the test data: user 2 is the logged-in test user, and vehicle type 2 is
        // the Own Bike that j3 checks.
        DailyTrans day = new DailyTrans();
        day.fld_daily_tran_id = "1";
        day.fld_user_id = "2";
        day.fld_vehicle_type_id = "2";
        day.fld_in_date_time = inDateTime;
        day.fld_opening_km = openingKm;
        attendance().transactions.add(day);
    }

    private List<JsonElement> uploadedPoints(String userId) {
        List<JsonElement> points = new java.util.ArrayList<>();
        // Flattens every upload batch of the user into one list; a user with no uploads gives an
        // empty list.
        attendance().locations.getOrDefault(userId, Collections.emptyMap()).values().forEach(points::addAll);
        return points;
    }

    static int gpsRows(Context app) {
        // -1 marks that no answer has come yet, so the wait can tell a pending callback from an
        // empty table, which sets 0.
        int[] count = {-1};
        new GpsRepository(app).getGpsInfo(list -> count[0] = list.size());
        waitUntil("GPS records", () -> count[0] >= 0);
        return count[0];
    }

    static MyLocation fix(double latitude, double longitude, long time) {
        MyLocation fix = new MyLocation();
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        // Accuracy and distance are passed as strings, as the MyLocation setters take them.
        fix.setAccuracy("5.0");
        fix.setProvider("fused");
        fix.setAddress("Pune ");
        fix.setDistance("0.0");
        return fix;
    }

    /** A fix from the fused provider, which Play services would deliver to the service's callback. */
    static void deliverFix(MyLocationService service, double latitude, double longitude) throws Exception {
        // The callback field is private, so reflection reaches it; LocationResult.create wraps the
        // single fix as one delivered batch.
        Field callback = MyLocationService.class.getDeclaredField("mLocationCallback");
        callback.setAccessible(true);
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        ((LocationCallback) callback.get(service)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    /** Submit in the punch or pin dialog; no fused fix comes, so the location timeout (30 s) passes. */
    private static void submitAndLocate() {
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    }

    /** The selfie sheet's back camera: ActCamera asks the camera app, which writes the photo. */
    private void takeSelfie(ActHome home) throws Exception {
        // Tapping the selfie image opens a sheet, and its back-camera choice starts ActCamera.
        ActHome.ivSelfieImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBackCamera).performClick();
        Intent cameraStart = shadowOf(home).getNextStartedActivity();
        assertEquals(ActCamera.class.getName(), cameraStart.getComponent().getClassName());
        ActivityController<ActCamera> camera = Robolectric.buildActivity(ActCamera.class, cameraStart).setup();
        // ActCamera asks for a capture with an output Uri; the test writes an 8x8 JPEG in the
        // camera app's place, in the external Pictures file named by the Uri's last segment, then
        // returns RESULT_OK with no data.
        Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(ActHome.isSelfieTaken);
    }

    private static String shownHtml(ActHome home) {
        WebView web = home.findViewById(R.id.wvHome);
        // The WebView was loaded with Base64 data, so it is decoded before being compared with the
        // HTML.
        return new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no alert, or one already closed, the result is an empty string, so waitUntil
        // conditions can use equals before any alert exists.
        if (dialog == null || !dialog.isShowing()) return "";
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    static void clickAlert(int which) {
        // Clicks the button on the latest alert, then idles so the click's work runs before the
        // next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }
}
