/*
 * Runs office tasks end to end in ActHome under Robolectric: applying for leave, the leave list,
 * the expense form after the out punch, placing an order, and the day's route. Each test logs in
 * and prepares data directly, either through RetrofitClient calls or the local location store. It
 * then opens the screen with openFromDrawer, drives the views, and checks what the server routes
 * recorded. The static helpers select spinner items, pick dates, find expense rows and read the
 * latest alert. takePhoto and punchedIn prepare the camera result and the open punch that the
 * expense test depends on.
 */
package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.adapter.ExpenseParametersAdapter;
import com.ralvero.gorurabiotech.database.location.LocationRepository;
import com.ralvero.gorurabiotech.database.location.MyLocation;
import com.ralvero.gorurabiotech.location.LocationHelper;
import com.ralvero.gorurabiotech.making.Activity.ActCamera;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.model.ExpenseParameters;
import com.ralvero.gorurabiotech.standin.AttendanceRoutes;
import com.ralvero.gorurabiotech.standin.OfficeRoutes;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

/** Jobs J17-J20 and J24 of issue 10, each run from ActHome's drawer against the server stand-in. */
public class OfficeJobsTest extends AppTestSupport {

    @Test
    public void j17LeaveApplication() {
        logIn("ramesh");
        ActHome home = launchHome();
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.trLeave);
        select(home, R.id.spLeaveType, "Full Day");
        // The end date is set two days ahead and its end type is First Half Day. The form then
        // computes 2.5 days, the same value sent as fld_total_leave_days.
        pickDate(home, R.id.etEndDate, 2);
        select(home, R.id.spEndDateLeaveType, "First Half Day");
        assertEquals("2.5", text(home, R.id.etLeaveNoOfDays));
        // A submit without a reason is refused as an error on etReason, not as a toast.
        home.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Select Enter Leave Reason..!", ((EditText) home.findViewById(R.id.etReason)).getError().toString());
        ((EditText) home.findViewById(R.id.etReason)).setText("Sister's wedding");
        home.findViewById(R.id.btnSubmit).performClick();
        waitUntil("leave submitted", () -> alertText().equals("Record submitted successfully..!"));
        Map<String, String> leave = server.routes(OfficeRoutes.class).leaves.get(0);
        assertEquals("2.5", leave.get("fld_total_leave_days"));

        // Another leave, and the user goes back before the answer comes: nothing fails.
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.trLeave);
        select(home, R.id.spLeaveType, "Full Day");
        pickDate(home, R.id.etEndDate, 1);
        select(home, R.id.spEndDateLeaveType, "Full Day");
        ((EditText) home.findViewById(R.id.etReason)).setText("Harvest");
        home.findViewById(R.id.btnSubmit).performClick();
        // The fragment is popped right after submit, so the answer arrives after the form is gone.
        // Waiting for the second record and then idling lets that late callback run.
        home.getSupportFragmentManager().popBackStackImmediate();
        waitUntil("second leave", () -> server.routes(OfficeRoutes.class).leaves.size() == 2);
        idle();
    }

    @Test
    public void j18LeaveListShowsTheUsersLeaves() throws Exception {
        JsonObject ramesh = logIn("ramesh");
        applyLeave(ramesh, "Full Day", "Full Day", "3.0", "Harvest at home");
        applyLeave(ramesh, "Second Half Day", "Second Half Day", "0.5", "Bank work");
        // A third leave belongs to another user, so a list count of 2 shows that only the
        // logged-in user's leaves are fetched.
        applyLeave(server.user("3"), "Full Day", "Full Day", "1.0", "Not ramesh's");
        ActHome home = launchHome();
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.trLeaveList);
        RecyclerView rows = home.findViewById(R.id.rvLeaves);
        waitUntil("leaves", () -> rows.getAdapter().getItemCount() == 2);
        idle();
        // Row 1 is the half-day leave, applied second. A single-day leave prints the same date on
        // both ends with its half type.
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(today() + " (Second Half Day) to " + today() + " (Second Half Day)",
                ((TextView) second.findViewById(R.id.tvLeaveDates)).getText().toString());
        assertEquals("Days: 0.5", ((TextView) second.findViewById(R.id.tvLeaveDays)).getText().toString());
        assertEquals("Status: Pending", ((TextView) second.findViewById(R.id.tvLeaveStatus)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tvNoRecords).getVisibility());
    }

    @Test
    public void j19ExpenseFormAfterTheOutPunch() throws Exception {
        logIn("ramesh");
        grantPermissionsAndFix(18.52, 73.85);
        punchedIn();
        ActHome home = launchHome();
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.tr_expenses_master);
        // The form refuses to open while the in punch set up by punchedIn is still open.
        assertEquals("You need to Out punch before filling expense form..!", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.tr_in_out).performClick();
        waitUntil("Out punch question", () -> alertText().equals("Are you sure you want to Punch Out?"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The out-punch popup is held in a static field of ActHome. Its travel-mode spinner gets
        // an adapter once the vehicle types load, which marks the popup as ready.
        waitUntil("vehicle types", () -> ActHome.popup_dialog != null && ((Spinner) ActHome.popup_dialog.findViewById(R.id.spTravelingMode)).getAdapter() != null);
        ActHome.ivSelfieImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBackCamera).performClick();
        // The selfie goes through the back-camera choice, and takePhoto runs the camera screen
        // that home started.
        takePhoto(shadowOf(home).getNextStartedActivity());
        ((EditText) ActHome.popup_dialog.findViewById(R.id.etClosingKm)).setText("160");
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
        // The one second matches the locationTryTimeout of 1 that punchedIn stored.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the location timeout passes
        waitUntil("Out punch answer", () -> alertText().equals("Punched Out Successfully"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("expense heads", () -> home.findViewById(R.id.rvExpenseParameters) != null
                && ((RecyclerView) home.findViewById(R.id.rvExpenseParameters)).getAdapter() != null);
        assertEquals("DA Limit: Rs. 6000.0", ((TextView) home.findViewById(R.id.tvDaLimit)).getText().toString());
        // Travelling arrives already filled with 210.0; the test never types it.
        assertEquals("210.0", ((EditText) expenseRow(home, "Travelling").findViewById(R.id.etExpenseValue)).getText().toString());
        ((EditText) expenseRow(home, "DA").findViewById(R.id.etExpenseValue)).setText("6500");
        ((EditText) expenseRow(home, "Lodging").findViewById(R.id.etExpenseValue)).setText("900");
        expenseRow(home, "Lodging").findViewById(R.id.ivImage).performClick();
        // The bill photo is started for result, so the camera's result has to be handed back to
        // home with receiveResult.
        ShadowActivity.IntentForResult billStart = shadowOf(home).getNextStartedActivityForResult();
        ActCamera camera = takePhoto(billStart.intent);
        shadowOf(home).receiveResult(billStart.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        // The remove icon appears only once the lodging row holds a photo.
        assertEquals(View.VISIBLE, expenseRow(home, "Lodging").findViewById(R.id.iv_remove_img).getVisibility());
        // The total adds every head: 210 + 6500 + 900 = 7610.
        assertEquals("Total Amount: Rs. 7610.0", ((TextView) home.findViewById(R.id.tvTotalAmount)).getText().toString());
        home.findViewById(R.id.btnSubmit).performClick();
        // 6500 is over the 6000 DA limit, so submit stops with an alert. With DA at 400 the total
        // sent becomes 210 + 400 + 900 = 1510.
        assertEquals("DA amount cannot be more than the DA limit of Rs. 6000.0..!", alertText());
        ((EditText) expenseRow(home, "DA").findViewById(R.id.etExpenseValue)).setText("400");
        home.findViewById(R.id.btnSubmit).performClick();
        waitUntil("expenses saved", () -> alertText().equals("Record submitted successfully..!"));
        Map<String, Object> day = server.routes(OfficeRoutes.class).expenses.get(0);
        assertEquals(today(), day.get("expense_date"));
        assertEquals(1510.0, day.get("total"));
        // Three entries are sent, and the third carries an uploaded image path under expenses/.
        assertEquals(3, ((List<?>) day.get("entries")).size());
        assertTrue(((Map<?, ?>) ((List<?>) day.get("entries")).get(2)).get("fld_image").toString().startsWith("expenses/"));
        // Opening the form again the same day is refused because today's expense is already on the
        // server.
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.tr_expenses_master);
        waitUntil("day already filed", () -> alertText().equals("Expense for " + today() + " is already submitted..!"));
    }

    @Test
    public void j20PlaceOrder() {
        logIn("ramesh");
        ActHome home = launchHome();
        openFromDrawer(home, R.id.trDealerOptions, R.id.trSalesOrder);
        assertEquals("PLACE ORDER", home.getTitle().toString());
        // Both spinners fill from the server. Counts of 4 and 2 mark that the dealers and the
        // packings of the current product have arrived.
        waitUntil("dealers and packings", () -> ((Spinner) home.findViewById(R.id.spDealer)).getCount() == 4
                && ((Spinner) home.findViewById(R.id.spRate)).getCount() == 2);
        select(home, R.id.spRate, "5 L - Rs. 2100.0");
        home.findViewById(R.id.btnAddProduct).performClick();
        // Adding a product with no quantity is refused as a field error.
        assertEquals("Please Enter Quantity..!", ((EditText) home.findViewById(R.id.etQuantity)).getError().toString());
        ((EditText) home.findViewById(R.id.etQuantity)).setText("4");
        home.findViewById(R.id.btnAddProduct).performClick();
        select(home, R.id.spProduct, "Gorura Shield");
        waitUntil("Shield packings", () -> ((Spinner) home.findViewById(R.id.spRate)).getCount() == 1);
        ((EditText) home.findViewById(R.id.etQuantity)).setText("10");
        home.findViewById(R.id.btnAddProduct).performClick();
        select(home, R.id.spProduct, "Gorura Grow"); // the 5 L packing again adds to its line
        waitUntil("Grow packings", () -> ((Spinner) home.findViewById(R.id.spRate)).getCount() == 2);
        select(home, R.id.spRate, "5 L - Rs. 2100.0");
        ((EditText) home.findViewById(R.id.etQuantity)).setText("1");
        home.findViewById(R.id.btnAddProduct).performClick();
        // The Grow 5 L adds merge into one line of 4 + 1 = 5 × 2100 = 10500, so the 10 Shield
        // units make up the other 3800 of 14300. That gives the two order lines checked below.
        assertEquals("Total Amount: Rs. 14300.0", ((TextView) home.findViewById(R.id.tvTotalAmount)).getText().toString());
        select(home, R.id.spDealer, "Kisan Fertilizers");
        home.findViewById(R.id.btnPlaceOrder).performClick();
        waitUntil("order placed", () -> alertText().equals("Order placed successfully..!"));
        Map<String, Object> order = server.routes(OfficeRoutes.class).orders.get(0);
        // Picking Kisan Fertilizers sends outlet id 3.
        assertEquals("3", order.get("fld_outlet_id"));
        assertEquals(14300.0, order.get("total"));
        assertEquals(2, ((List<?>) order.get("lines")).size());
    }

    @Test
    public void j24RouteOfTheDay() {
        logIn("ramesh");
        LocationRepository stored = new LocationRepository(app);
        long now = System.currentTimeMillis();
        // One point is a day old and two are from now, so the route screen must list only today's
        // two.
        stored.insertLocation(fix(18.50, 73.80, now - TimeUnit.DAYS.toMillis(1)));
        stored.insertLocation(fix(18.51, 73.84, now - 1));
        stored.insertLocation(fix(18.52, 73.85, now));
        // getAllLocations sends the stored points. The test waits until the server holds locations
        // under key "2".
        new LocationHelper(app, "1").getAllLocations();
        waitUntil("route uploaded", () -> server.routes(AttendanceRoutes.class).locations.containsKey("2"));
        ActHome home = launchHome();
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.trLocations);
        assertEquals("ROUTE", home.getTitle().toString());
        RecyclerView rows = home.findViewById(R.id.rvLocations);
        waitUntil("today's points", () -> rows.getAdapter().getItemCount() == 2);
        idle();
        View last = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("18.52, 73.85", ((TextView) last.findViewById(R.id.tvLatLng)).getText().toString());
        // The time is the point's own time formatted as dd-MM-yyyy hh:mm a, so formatting now the
        // same way must match.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date(now)),
                ((TextView) last.findViewById(R.id.tvLocationTime)).getText().toString());
    }

    /** What FragmentAddLeave posts to addLeave, for today. */
    private static void applyLeave(JsonObject user, String startType, String endType, String days, String reason) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", user.get("user_id").getAsString());
        params.put("strFromDate", today());
        params.put("strEndDate", today());
        params.put("spStartLeaveType", startType);
        params.put("spEndLeaveType", endType);
        params.put("strTotalLeaveDays", days);
        params.put("reason", reason);
        // execute() posts synchronously and the status is asserted, so the leave exists before any
        // screen loads.
        assertTrue(RetrofitClient.getRetrofitAPI().addLeave(params).execute().body().getStatus());
    }

    /**
     * Builds an unsaved gps point at the given coordinates and epoch-millisecond time.
     */
    private static MyLocation fix(double latitude, double longitude, long time) {
        MyLocation location = new MyLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setProvider("gps");
        return location;
    }

    /** An open In punch on the bike at km 100 at the stand-in, and the state ActHome stored for it. */
    private void punchedIn() throws Exception {
        Map<String, RequestBody> parts = new HashMap<>();
        // user_id comes from the stored preferences, so the punch belongs to the logged-in user.
        parts.put("user_id", ClassGlobal.toRequestBody(prefs().getString("user_id", "")));
        parts.put("in_out_status", ClassGlobal.toRequestBody("1"));
        parts.put("strVehicleTypeId", ClassGlobal.toRequestBody("2"));
        parts.put("strStartingClosingKmAmount", ClassGlobal.toRequestBody("100"));
        // The null argument sends the punch without a file part.
        assertTrue(RetrofitClient.getRetrofitAPI().addInoutDetails(parts, null).execute().body().getStatus());
        // These preferences record the open punch with opening km 100 for today.
        // locationTryTimeout 1 is what the one-second idle in the expense test relies on.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", today()).putInt("msg", 1)
                .putString("openingKm", "100").putInt("travelingMode", 1).putInt("locationTryTimeout", 1).apply();
        bindTracker();
    }

    /** Runs ActCamera as started: the camera app writes a photo to its output and returns. */
    private ActCamera takePhoto(Intent cameraStart) throws Exception {
        assertEquals(ActCamera.class.getName(), cameraStart.getComponent().getClassName());
        ActCamera camera = Robolectric.buildActivity(ActCamera.class, cameraStart).setup().get();
        // ActCamera starts the camera for result with EXTRA_OUTPUT. An 8x8 JPEG is written to the
        // file named by that URI's last segment in the app's external pictures folder.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK carries no data, because the image is already in the output file.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        return camera;
    }

    /** The row of that expense head, scrolled into view. */
    static View expenseRow(ActHome home, String name) {
        RecyclerView rows = home.findViewById(R.id.rvExpenseParameters);
        List<ExpenseParameters> heads = ((ExpenseParametersAdapter) rows.getAdapter()).getList();
        for (int i = 0; i < heads.size(); i++) {
            if (!heads.get(i).getFldExpName().equals(name)) continue;
            // Scrolling and idling first lays the row out, because
            // findViewHolderForAdapterPosition returns null for rows that are not bound.
            rows.scrollToPosition(i);
            idle();
            return rows.findViewHolderForAdapterPosition(i).itemView;
        }
        // Fails the test when no head has that name.
        throw new AssertionError("no expense head " + name);
    }

    static void openFromDrawer(ActHome home, int sectionId, int rowId) {
        home.findViewById(sectionId).performClick();
        home.findViewById(rowId).performClick();
        idle();
    }

    static void select(ActHome home, int spinnerId, String item) {
        Spinner spinner = home.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching item is selected in turn, so the last match wins. With no match, the
            // selection stays as it was.
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
        idle();
    }

    /** Taps the date field and sets the picker to today plus that many days. */
    static void pickDate(ActHome home, int fieldId, int daysFromToday) {
        home.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        // Calendar.MONTH is zero-based, the same as updateDate expects, and add rolls over month
        // and year ends.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(ActHome home, int id) {
        return ((EditText) home.findViewById(id)).getText().toString();
    }

    static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no alert has shown or the latest one is closed, so callers
        // can compare with equals inside waitUntil without a null check.
        if (dialog == null || !dialog.isShowing()) return "";
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }
}
