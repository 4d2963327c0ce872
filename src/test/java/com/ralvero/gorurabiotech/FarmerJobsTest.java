/*
 * Runs the farmer list, registration, update and remark journeys through ActHome and checks both
 * the screens and the records kept by FarmerRoutes. Every test starts from openFarmerList, which
 * logs in, fixes the location, opens attendance, binds the tracker and shows the loaded list.
 * Steps then tap views, fill fields through text so that pending work runs, and use waitUntil
 * where loads or checks finish later. Pick dialogs for products, crops and cattle are handled with
 * openDialog and pickRow. Photos come back through takePhoto as a JPEG file path. The row helper
 * binds rows straight through the adapter, so a view it returns keeps the farmer bound at that
 * moment.
 */
package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.making.Activity.ActCamera;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.standin.AttendanceRoutes;
import com.ralvero.gorurabiotech.standin.FarmerRoutes;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

/** Farmer jobs J8-J11 of issue 8, each run from ActHome against the server stand-in. */
public class FarmerJobsTest extends AppTestSupport {

    /**
     * Set by openFarmerList at the start of each test and used by the helpers that read fields.
     */
    private ActHome home;

    @Test
    public void j8ListPagesRefreshesSearchesAndCalls() throws Exception {
        FarmerRoutes routes = server.routes(FarmerRoutes.class);
        // The copies get ids 101 to 115, names Farmer 1 to Farmer 15 and mobiles 9900000001 to
        // 9900000015.
        for (int i = 1; i <= 15; i++) { // with ramesh's two seeded farmers, more than a page of 15
            JsonObject farmer = routes.farmers.get(0).deepCopy();
            farmer.addProperty("farmerId", String.valueOf(100 + i));
            farmer.addProperty("fld_farmer_name", "Farmer " + i);
            farmer.addProperty("fld_mobile_no", String.valueOf(9900000000L + i));
            routes.farmers.add(farmer);
        }
        RecyclerView list = openFarmerList();
        assertEquals(15, list.getAdapter().getItemCount());
        // Newest farmers come first, so the last copy added, Farmer 15, heads the first page of
        // 15.
        assertEquals("Farmer 15 \n(Mob. 9900000015)", rowText(list, 0));

        list.scrollBy(0, 5000); // two scroll events at the end ask for one next page
        list.scrollBy(0, -5);
        list.scrollToPosition(14);
        // The second page holds the two remaining farmers: 15 + 2 = 17.
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 17);
        // The last row is a seeded farmer, with the mobile shown in brackets on a second line.
        assertEquals("Ganesh Patil \n(Mob. 9822000001)", rowText(list, 16));
        View stale = row(list, 16); // tapped once the list holds fewer rows

        // The last element is Farmer 15, the newest, so the refreshed first page is expected to
        // start with Farmer 14.
        routes.farmers.remove(routes.farmers.size() - 1); // Farmer 15 is gone on the server
        home.findViewById(R.id.imgRefresh).performClick();
        waitUntil("first page again", () -> list.getAdapter().getItemCount() == 15 && rowText(list, 0).startsWith("Farmer 14"));
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // no empty page was asked for

        EditText search = home.findViewById(R.id.atv_dealer_name);
        search.setText("Gane"); // its search is still waiting when the text changes
        // Sleeping for 300 ms lets the search's own timer thread fire before idle runs what it
        // posted.
        Thread.sleep(300);
        idle();
        search.setText("Sun"); // under four characters: no search
        afterSearchDelay();
        // The short text started no search, so the list still holds the 15 rows of the first page.
        assertEquals(15, list.getAdapter().getItemCount());
        search.setText("Sunita");
        afterSearchDelay();
        waitUntil("search result", () -> list.getAdapter().getItemCount() == 1);
        View sunita = row(list, 0);
        // The address line is district, taluka and village joined by commas.
        assertEquals("Nashik, Niphad, Pimpalgaon", ((TextView) sunita.findViewById(R.id.tv_address)).getText().toString());
        sunita.findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call icon starts ACTION_CALL with the farmer's mobile as a tel: URI.
        assertEquals("tel:9822000002", call.getDataString());
        search.setText("Pawar"); // no match empties the list; the next search still goes out
        afterSearchDelay();
        waitUntil("no match", () -> list.getAdapter().getItemCount() == 0);
        search.setText("Farmer");
        afterSearchDelay();
        // "Farmer" matches the 14 remaining copies, all within one page.
        waitUntil("14 found", () -> list.getAdapter().getItemCount() == 14);
        // The toast count is read before the scroll, so a rise in the count proves that a
        // next-page answer came back.
        int toasts = ShadowToast.shownToastCount();
        list.scrollBy(0, 5000); // their next page keeps the search: there is none
        waitUntil("next page", () -> ShadowToast.shownToastCount() > toasts);
        // The next page used the search and found nothing more, so the 14 rows stay.
        assertEquals(14, list.getAdapter().getItemCount());

        search.setText("");
        afterSearchDelay();
        // Clearing the search reloads the unfiltered first page of 15.
        waitUntil("full list", () -> list.getAdapter().getItemCount() == 15);
        stale.findViewById(R.id.ll_add_remark).performClick();
        idle();
        // The stale view was bound to the farmer at row 16, so its remark tap opens that farmer
        // even though the list now has fewer rows.
        assertEquals("Ganesh Patil", ((TextView) home.findViewById(R.id.tvFarmerName)).getText().toString());
    }

    @Test
    public void j9RegistersAFarmerWithCropsCattleProductsAndPhoto() throws Exception {
        RecyclerView list = openFarmerList();
        // The add button opens the registration form in place of the list.
        home.findViewById(R.id.btnAddFarmer).performClick();
        idle();
        Spinner state = home.findViewById(R.id.spinner_state_name);
        Spinner category = home.findViewById(R.id.spinner_spicial_person_cate);
        waitUntil("states and categories", () -> state.getCount() == 3 && category.getCount() == 4);
        // Latitude 18.16 from this fix is expected as the saved "latitude".
        deviceFix(18.16, 74.36);
        home.findViewById(R.id.btn_submit).performClick();
        // On an empty form the first check that fails is the farmer name.
        assertEquals("Please Enter Farmer Name", ShadowToast.getTextOfLatestToast());

        text(R.id.et_farmer_name, "Mahesh Kale");
        text(R.id.et_address, "Behind school");
        EditText mobile = text(R.id.et_mobile_no, "9822000012"); // Sunita's second number
        // The duplicate check runs asynchronously and also covers a farmer's second number, so the
        // test waits for the error.
        waitUntil("mobile check", () -> mobile.getError() != null);
        assertEquals("Mobile No. already registered with farmer Sunita Jadhav", mobile.getError().toString());
        text(R.id.et_mobile_no, "9822000044");
        text(R.id.et_mobile_no2, "9822000045");
        idleFor(1);
        // After the new numbers are typed and one second has passed, the duplicate error is
        // cleared.
        assertEquals(null, mobile.getError());
        text(R.id.et_village, "Morgaon");
        state.setSelection(1);
        Spinner district = home.findViewById(R.id.spinner_dist_name);
        waitUntil("districts", () -> { idle(); return district.getCount() == 3; });
        district.setSelection(1);
        idle();
        ((Spinner) home.findViewById(R.id.spinner_taluka_name)).setSelection(2); // Baramati
        // Category position 2 is chosen from the four entries loaded above.
        category.setSelection(2);
        idle();

        Dialog cancelled = openDialog(home, R.id.tvProduct); // a tick, then Cancel: nothing chosen
        pickRow(cancelled, 1).findViewById(R.id.rl_select_row).performClick();
        cancelled.findViewById(R.id.tv_cancel).performClick();
        // The cancelled dialog chose nothing, so the submit still stops at products.
        home.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select Products(उत्पादने)", ShadowToast.getTextOfLatestToast());
        Dialog products = openDialog(home, R.id.tvProduct);
        pickRow(products, 1).findViewById(R.id.rl_select_row).performClick(); // the tick still shown
        // Row 1 was untapped above, leaving rows 0 and 2 ticked, which are sent as product ids
        // "1,3".
        pickRow(products, 0).findViewById(R.id.rl_select_row).performClick();
        pickRow(products, 2).findViewById(R.id.rl_select_row).performClick();
        products.findViewById(R.id.tv_ok).performClick();
        assertEquals("Gorura Grow, Gorura Shield", ((TextView) home.findViewById(R.id.tvProduct)).getText().toString());
        // The land dialog is cancelled the same way, so crops stay unchosen.
        cancelled = openDialog(home, R.id.trLandDetails);
        pickRow(cancelled, 1).findViewById(R.id.alertCheckbox).performClick();
        cancelled.findViewById(R.id.tv_cancel).performClick();
        home.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select Land And Crop Details", ShadowToast.getTextOfLatestToast());
        Dialog land = openDialog(home, R.id.trLandDetails);
        // Row 1 was ticked before the cancel and this tap clears it, so crops are rows 0 and 2
        // with ids "1, 3".
        pickRow(land, 1).findViewById(R.id.alertCheckbox).performClick();
        pickRow(land, 0).findViewById(R.id.alertCheckbox).performClick();
        ((EditText) pickRow(land, 0).findViewById(R.id.etAcer)).setText("2");
        ((Spinner) pickRow(land, 0).findViewById(R.id.spinnerIrrigationType)).setSelection(1);
        // Row 2 gets 1.5 acres and irrigation position 3; with row 0's 2 acres and position 1,
        // irrigation ids are "1, 3".
        pickRow(land, 2).findViewById(R.id.alertCheckbox).performClick();
        ((EditText) pickRow(land, 2).findViewById(R.id.etAcer)).setText("1.5");
        ((Spinner) pickRow(land, 2).findViewById(R.id.spinnerIrrigationType)).setSelection(3);
        idle();
        // The dialog totals the acres as they are entered: 2 + 1.5 = 3.5.
        assertEquals("3.5", ((TextView) land.findViewById(R.id.tvTotalAcer)).getText().toString());
        land.findViewById(R.id.tv_ok).performClick();
        // The crop text joins each name with its acres in brackets, separated by a comma and a
        // space.
        assertEquals("Cotton (2), Grapes (1.5)", ((TextView) home.findViewById(R.id.tvCrop)).getText().toString());
        Dialog cattle = openDialog(home, R.id.trCattleDetails);
        // Cattle row 1 is sent as cattle id "2"; its count goes into the field whose id is etAcer.
        pickRow(cattle, 1).findViewById(R.id.alertCheckbox).performClick();
        ((EditText) pickRow(cattle, 1).findViewById(R.id.etAcer)).setText("3");
        cattle.findViewById(R.id.tv_ok).performClick();
        text(R.id.et_remark, "Registered at the village meeting");

        home.findViewById(R.id.btn_submit).performClick();
        // All selections are made, so the only missing item left is the photo.
        assertEquals("Please Select Farmer Image", ShadowToast.getTextOfLatestToast());
        takePhoto(R.id.ivSelectFarmerImg);
        home.findViewById(R.id.btn_submit).performClick();
        waitUntil("registration answer", () -> "Record submitted successfully..!".equals(alertText()));
        // Index 3 is the farmer just registered, stored after the earlier records.
        JsonObject saved = server.routes(FarmerRoutes.class).farmers.get(3);
        assertEquals("9822000044", saved.get("fld_mobile_no").getAsString());
        assertEquals("18.16", saved.get("latitude").getAsString());
        assertEquals("Baramati", saved.get("taluka_name").getAsString());
        // Crop, acre and irrigation ids are joined with ", " and product ids with "," only.
        assertEquals("1, 3", saved.get("crop_id").getAsString());
        assertEquals("2, 1.5", saved.get("acre").getAsString());
        assertEquals("1, 3", saved.get("irrigation_id").getAsString());
        assertEquals("1,3", saved.get("product_id").getAsString());
        assertEquals("2", saved.get("fld_cattle_id").getAsString());
        assertTrue(saved.get("fld_photo").getAsString().endsWith(".jpg"));
        // Confirming the success dialog shows the list again, where the new farmer is expected at
        // row 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("list with the new farmer", () -> home.findViewById(R.id.recycleFarmer) != null
                && rowText(home.findViewById(R.id.recycleFarmer), 0).startsWith("Mahesh Kale"));
    }

    @Test
    public void j10UpdatesAFarmerPrefilledWithHisSelections() {
        RecyclerView list = openFarmerList();
        // Row 1 is the seeded farmer whose saved crops, cattle, products and taluka the form
        // should prefill.
        assertTrue(rowText(list, 1).startsWith("Ganesh Patil"));
        row(list, 1).findViewById(R.id.ll_edit).performClick();
        idle();
        TextView cattleText = home.findViewById(R.id.tvCattle);
        Spinner taluka = home.findViewById(R.id.spinner_taluka_name);
        // The saved cattle and taluka selections arrive only after their lists load, so the test
        // polls for both.
        waitUntil("saved selections", () -> cattleText.getText().toString().equals("Cow (2)")
                && String.valueOf(taluka.getSelectedItem()).equals("Haveli"));
        assertEquals("FARMER UPDATE", home.getTitle().toString());
        assertEquals("UPDATE", ((TextView) home.findViewById(R.id.btn_submit)).getText().toString());
        assertEquals("Ganesh Patil", ((EditText) home.findViewById(R.id.et_farmer_name)).getText().toString());
        assertEquals("Farmer", ((Spinner) home.findViewById(R.id.spinner_spicial_person_cate)).getSelectedItem().toString());
        assertEquals("Cotton (2), Sugarcane (1.5)", ((TextView) home.findViewById(R.id.tvCrop)).getText().toString());
        assertEquals("Gorura Grow, Gorura Shield", ((TextView) home.findViewById(R.id.tvProduct)).getText().toString());

        EditText mobile = text(R.id.et_mobile_no, "98220"); // too short
        home.findViewById(R.id.btn_submit).performClick();
        // Five digits fail the mobile rule on submit with an error on the field.
        assertEquals(app.getString(R.string.msg_enter_valid_mobile_no), mobile.getError().toString());
        text(R.id.et_mobile_no, "9822000077");
        // One second lets the duplicate check on the new number finish.
        idleFor(1);
        text(R.id.et_farmer_name, "Ganesh R Patil");
        Dialog cattle = openDialog(home, R.id.trCattleDetails);
        ((EditText) pickRow(cattle, 0).findViewById(R.id.etAcer)).setText("4");
        cattle.findViewById(R.id.tv_ok).performClick();
        assertEquals("Cow (4)", cattleText.getText().toString());
        openDialog(home, R.id.trCattleDetails).findViewById(R.id.tv_cancel).performClick(); // reopened
        // Cancelling the reopened dialog keeps the count that was confirmed before.
        assertEquals("Cow (4)", cattleText.getText().toString());
        Dialog products = openDialog(home, R.id.tvProduct);
        pickRow(products, 2).findViewById(R.id.rl_select_row).performClick(); // Gorura Shield off
        products.findViewById(R.id.tv_ok).performClick();
        openDialog(home, R.id.tvProduct).findViewById(R.id.tv_cancel).performClick();
        // Only the first product is left, so the update sends product_id "1".
        assertEquals("Gorura Grow", ((TextView) home.findViewById(R.id.tvProduct)).getText().toString());
        home.findViewById(R.id.btn_submit).performClick();
        waitUntil("update answer", () -> "Record updated successfully..!".equals(alertText()));
        // Index 0 is the seeded farmer being updated; the update replaces his record in place.
        JsonObject saved = server.routes(FarmerRoutes.class).farmers.get(0);
        assertEquals("1", saved.get("fld_cattle_id").getAsString());
        assertEquals("4", saved.get("fld_cattle_count").getAsString());
        // The crops were not touched, so the saved crop ids stay "1, 2".
        assertEquals("1, 2", saved.get("crop_id").getAsString());
        assertEquals("1", saved.get("product_id").getAsString());
        assertEquals("9822000077", saved.get("fld_mobile_no").getAsString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list is expected to show the new name and mobile in the same row 1.
        waitUntil("list with the change", () -> home.findViewById(R.id.recycleFarmer) != null
                && rowText(home.findViewById(R.id.recycleFarmer), 1).equals("Ganesh R Patil \n(Mob. 9822000077)"));
    }

    @Test
    public void j11AddsARemarkWithFollowUpAndPhoto() throws Exception {
        RecyclerView list = openFarmerList();
        // Row 1's remark link opens the remark screen for that farmer, with his earlier remarks.
        row(list, 1).findViewById(R.id.ll_add_remark).performClick();
        idle();
        RecyclerView remarks = home.findViewById(R.id.rv_remark);
        waitUntil("earlier remarks", () -> remarks.getAdapter() != null);
        assertEquals("Ganesh Patil", ((TextView) home.findViewById(R.id.tvFarmerName)).getText().toString());
        // The seeded remark's date is shown day first with its time.
        assertEquals("10-05-2024 10:30 AM", ((TextView) row(remarks, 0).findViewById(R.id.tv_date)).getText().toString());

        Calendar followUp = Calendar.getInstance();
        // Three days ahead gives a future follow-up date that differs from today's default.
        followUp.add(Calendar.DAY_OF_MONTH, 3);
        home.findViewById(R.id.etFollowUpDate).performClick();
        // The follow-up field opens a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(followUp.get(Calendar.YEAR), followUp.get(Calendar.MONTH), followUp.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows the picked date as dd-MM-yyyy, and the same text is expected in the
        // saved remark.
        String followUpDate = new SimpleDateFormat("dd-MM-yyyy").format(followUp.getTime());
        assertEquals(followUpDate, ((EditText) home.findViewById(R.id.etFollowUpDate)).getText().toString());
        ((Spinner) home.findViewById(R.id.spFollowType)).setSelection(1);
        text(R.id.et_remark, "Will try Gorura Shield on cotton");
        home.findViewById(R.id.btn_submit).performClick();
        // The remark is refused without a photo before any location is taken.
        assertEquals("Please Select Farmer Image", ShadowToast.getTextOfLatestToast());
        takePhoto(R.id.ivSelectFarmerImg);
        home.findViewById(R.id.btn_submit).performClick();
        idleFor(1); // no fresh fix within locationTryTimeout: the last known one is broadcast
        waitUntil("remark answer", () -> "Record submitted successfully..!".equals(alertText()));
        // Remarks are kept per farmer id; the farmer's list at index 1 holds the new remark after
        // the seeded one.
        Map<String, String> saved = server.routes(FarmerRoutes.class).remarks.get("1").get(1);
        assertEquals(followUpDate, saved.get("fld_follow_up_date"));
        assertEquals("Phone", saved.get("fld_follow_up_type"));
        // No fresh fix came, so the remark carries the 18.52 latitude granted in openFarmerList.
        assertEquals("18.52", saved.get("latitude"));
        assertTrue(saved.get("fld_image").endsWith(".jpg"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Tapping the remark link again reopens the remark screen so the saved remark appears in
        // its history.
        row(list, 1).findViewById(R.id.ll_add_remark).performClick();
        idle();
        waitUntil("remarks with the new one", () -> {
            // The remark screen is rebuilt, so the RecyclerView is looked up on every poll and the
            // newest remark is expected at row 0.
            RecyclerView shown = home.findViewById(R.id.rv_remark);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2
                    && ((TextView) row(shown, 0).findViewById(R.id.tv_remark)).getText().toString().equals("Will try Gorura Shield on cotton");
        });
    }

    // ------------------------------------------------------------------ helpers

    private RecyclerView openFarmerList() {
        // Keeps the launched ActHome in home so the other instance helpers can reach it.
        home = openFarmerList(this);
        return home.findViewById(R.id.recycleFarmer);
    }

    /**
     * ramesh, punched in today (with the stand-in's open day and the bound tracking service),
     * opens the bottom "Farmer" item; the list has loaded.
     */
    static ActHome openFarmerList(AppTestSupport t) {
        t.logIn("ramesh");
        // The granted fix at 18.52, 73.85 is the last known location that remark submissions fall
        // back to.
        t.grantPermissionsAndFix(18.52, 73.85);
        AttendanceRoutes.DailyTrans open = new AttendanceRoutes.DailyTrans();
        open.fld_daily_tran_id = "7";
        open.fld_user_id = "2";
        // An open attendance day for user id 2 on the server goes with the isAttend and
        // attend_date preferences set below.
        t.server.routes(AttendanceRoutes.class).transactions.add(open);
        // locationTryTimeout of 1 second keeps the wait for a fresh fix short during submissions.
        t.prefs().edit().putBoolean("isAttend", true).putString("attend_date", today()).putInt("locationTryTimeout", 1).apply();
        t.bindTracker();
        ActHome home = t.launchHome();
        home.findViewById(R.id.navBottomFarmer).performClick();
        idle();
        RecyclerView list = home.findViewById(R.id.recycleFarmer);
        waitUntil("farmer list", () -> list.getAdapter().getItemCount() > 0);
        assertEquals("FARMER DETAILS", home.getTitle().toString());
        return home;
    }

    private EditText text(int id, String value) {
        // Delegates to the static form with this test's home.
        return text(home, id, value);
    }

    static EditText text(ActHome home, int id, String value) {
        EditText field = home.findViewById(id);
        field.setText(value);
        // idle after each setText lets text watchers and the work they post, such as the mobile
        // check, run before the next step.
        idle();
        return field;
    }

    /** A fresh fix from the device's GPS. */
    private void deviceFix(double latitude, double longitude) {
        // The fix is stamped with the current time and 5 m accuracy, and simulateLocation passes
        // it to the LocationManager listeners.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    static void idleFor(int seconds) {
        // Advances the main looper clock by the given seconds, running every delayed task that
        // becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps the view that opens a pick dialog and returns the dialog. */
    static Dialog openDialog(ActHome home, int id) {
        // The tap opens the dialog, idle lets it show, and the latest dialog is the one just
        // opened.
        home.findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The laid-out row of the pick dialog's list. */
    static View pickRow(Dialog dialog, int position) {
        // Product, land and cattle dialogs all list their rows in a RecyclerView with the id
        // rv_crop.
        RecyclerView rows = dialog.findViewById(R.id.rv_crop);
        idle();
        // This needs a laid-out row; a position that is not laid out returns null and the call
        // fails.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the photo button; the camera screen answers with a real photo file. */
    private void takePhoto(int id) throws Exception {
        home.findViewById(id).performClick();
        // Unlike DealerScreens.takePhoto, this does not run ActCamera: it checks the intent's
        // target and answers with a file path itself.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ActCamera.class.getName(), camera.getComponent().getClassName());
        // nanoTime makes a distinct file name for each photo within the cache directory.
        File photo = new File(app.getCacheDir(), "farmer_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries the written JPEG's absolute path in the "imagePath" extra, which is
        // where this screen reads the photo from.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo.getAbsolutePath()));
        idle();
    }

    static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no alert exists or it is hidden, so waitUntil conditions can poll
        // without a null check.
        if (dialog == null || !dialog.isShowing()) return "";
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    /** The search box's 50 ms timer (a thread of its own), then its 2 s delay on the main looper. */
    private static void afterSearchDelay() {
        try {
            // Sleeping for 300 ms covers the 50 ms timer on its own thread; an interrupt becomes a
            // RuntimeException that fails the test.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
        // Two seconds on the main looper lets the search's posted delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The row the list's own adapter binds at that position. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a holder straight from the adapter avoids layout, so any position
        // can be read without scrolling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The view is detached from the list, so it keeps the data bound here even after the list
        // changes.
        return holder.itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        // Reads the name text, which holds the name and, on a second line, the mobile in brackets.
        return ((TextView) row(list, position).findViewById(R.id.tv_name)).getText().toString();
    }
}
