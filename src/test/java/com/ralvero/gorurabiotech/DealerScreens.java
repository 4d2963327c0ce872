package com.ralvero.gorurabiotech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.making.Activity.ActCamera;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.standin.AttendanceRoutes;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/** Steps the dealer job and rule tests share: the user's way into the dealer screens and their parts. */
abstract class DealerScreens extends AppTestSupport {

    static final double LAT = 18.5204, LNG = 73.8567;

    ActHome home;

    /** ramesh has punched in today: his attendance is open. */
    void punchedIn() {
        AttendanceRoutes.DailyTrans open = new AttendanceRoutes.DailyTrans();
        open.fld_daily_tran_id = "7";
        open.fld_user_id = "2";
        server.routes(AttendanceRoutes.class).transactions.add(open);
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", today()).putInt("locationTryTimeout", 1).apply();
        bindTracker();
    }

    /** Waits for the dialog that says this and taps its OK. */
    static void closeDialog(String message) {
        waitUntil(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** A new GPS fix at the user's place, as the device reports it (Play services are absent). */
    void newFix() {
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** The screen's camera tap started ActCamera; the camera app writes a photo and it returns. */
    void takePhoto() throws Exception {
        ShadowActivity.IntentForResult cameraStart = shadowOf(home).getNextStartedActivityForResult();
        ActCamera camera = Robolectric.buildActivity(ActCamera.class, cameraStart.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(home).receiveResult(cameraStart.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    /** The user, with a location fix, opens the drawer's dealer row; the list of dealers near him. */
    RecyclerView openDealerList(String userName) {
        logIn(userName);
        grantPermissionsAndFix(LAT, LNG);
        home = launchHome();
        home.findViewById(R.id.tr_dealer_enquiry).performClick();
        idle();
        RecyclerView rows = shown().getView().findViewById(R.id.rv_pin_location);
        waitUntil("the dealers near the user", () -> rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lets the search box's 50 ms timer and 2 s delay pass. */
    static void settleSearch() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    static View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }
}
