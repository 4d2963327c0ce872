/*
 * Checks two attendance rules against the app and a local server whose routes record what they
 * receive. The first rule is about the punch: ClassGlobal.isInPunched accepts a punch only while
 * isAttend is set and attend_date is today, and MyLocationService keeps or drops location tracking
 * accordingly. The second rule is that queued location fixes and GPS provider changes stay in
 * their repositories until an upload is accepted. Both tests read and write the shared
 * preferences, the repositories and the server inherited from AppTestSupport.
 */
package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvero.gorurabiotech.database.gps.GpsInfo;
import com.ralvero.gorurabiotech.database.gps.GpsRepository;
import com.ralvero.gorurabiotech.database.location.LocationRepository;
import com.ralvero.gorurabiotech.location.Common;
import com.ralvero.gorurabiotech.location.MyLocationService;
import com.ralvero.gorurabiotech.location.UpdateBackgroundLocation;
import com.ralvero.gorurabiotech.location.UpdateGPSStatus;
import com.ralvero.gorurabiotech.standin.AttendanceRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The rules the attendance jobs rest on: punch state by date, and upload-then-clear. */
public class AttendanceRulesTest extends AppTestSupport {

    @Test
    public void anInPunchCountsAndIsTrackedOnlyOnItsOwnDay() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The punch flag is set but dated yesterday in dd-MM-yyyy form, so the date check alone
        // must reject it.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime())).commit();
        assertFalse(ClassGlobal.isInPunched(app));
        MyLocationService service = Robolectric.setupService(MyLocationService.class);
        Common.setRequestingLocationUpdates(app, true);
        // A fix that arrives with no punch for today makes the service stop asking for updates,
        // which the Common flag then reports as false.
        AttendanceJobsTest.deliverFix(service, 18.52, 73.85);
        assertFalse(Common.requestingLocationUpdates(app));

        prefs().edit().putString("attend_date", today()).commit();
        assertTrue(ClassGlobal.isInPunched(app));
        // With today's date the punch counts, and the fix is queued even though no address is
        // found, so exactly one row is stored.
        AttendanceJobsTest.deliverFix(service, 18.52, 73.85); // the geocoder here finds no address
        assertEquals(1, new LocationRepository(app).getLocationsAsync(Long.MAX_VALUE).size());
        prefs().edit().putBoolean("isAttend", false).commit();
        assertFalse(ClassGlobal.isInPunched(app));
    }

    @Test
    public void storedFixesAndGpsChangesAreClearedOnlyWhenTheServerAcceptsThem() {
        LocationRepository locations = new LocationRepository(app);
        locations.insertLocation(AttendanceJobsTest.fix(18.52, 73.85, System.currentTimeMillis()));
        GpsInfo change = new GpsInfo();
        change.setEvent("android.location.PROVIDERS_CHANGED");
        change.setTime(System.currentTimeMillis());
        new GpsRepository(app).insertGpsInfo(change);
        AttendanceRoutes attendance = server.routes(AttendanceRoutes.class);

        // The preferences hold user id 99, so both uploads are refused and nothing may be deleted.
        prefs().edit().putString("user_id", "99").commit(); // a user the server refuses
        UpdateBackgroundLocation.updateBackgroundLocation(app, "1");
        UpdateGPSStatus.updateGpsStatus(app);
        // A refusal leaves no change to poll for, so the test waits a fixed two seconds before
        // checking that both queued rows are still there.
        long answered = System.currentTimeMillis() + 2000; // the stand-in answers in milliseconds
        waitUntil("refusals", () -> System.currentTimeMillis() > answered);
        assertEquals(1, AttendanceJobsTest.gpsRows(app));
        assertEquals(1, locations.getLocationsAsync(Long.MAX_VALUE).size());

        // Once a user is logged in, the same two calls are repeated. The routes record the uploads
        // under key 2, and only after that are the GPS table and location queue both emptied.
        logIn("ramesh");
        UpdateBackgroundLocation.updateBackgroundLocation(app, "1");
        UpdateGPSStatus.updateGpsStatus(app);
        waitUntil("accepted uploads", () -> attendance.gpsInfo.containsKey("2") && attendance.locations.containsKey("2"));
        waitUntil("cleared", () -> AttendanceJobsTest.gpsRows(app) == 0 && locations.getLocationsAsync(Long.MAX_VALUE).isEmpty());
    }
}
