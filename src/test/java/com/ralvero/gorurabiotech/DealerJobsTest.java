/*
 * Drives the dealer and enquiry screens the way a user would and checks both what appears and what
 * the server recorded. Each test takes DealerRoutes from the shared server, then usually opens the
 * dealer list through DealerScreens.openDealerList, which logs in, grants location with a fix,
 * launches ActHome and taps the drawer row. Clicks are followed by idle or waitUntil, because
 * lists, spinners and checks load asynchronously. Assertions read rows, spinner counts, toasts and
 * dialogs, and also the dealers, remarks and enquiries held by the routes. Form submissions run
 * after punchedIn so attendance is open, and fillEnquiry fills the shared enquiry form.
 */
package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.making.Fragment.FragmentPinLocation;
import com.ralvero.gorurabiotech.standin.DealerRoutes;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The dealer and enquiry jobs J12-J16, each run from ActHome's drawer against the stand-in. */
public class DealerJobsTest extends DealerScreens {

    @Test
    public void j12DealersNearMe() {
        // The routes hold the server's dealer records, so the test can change them and also read
        // back what the app sent.
        DealerRoutes routes = server.routes(DealerRoutes.class);
        // openDealerList returns only once at least one row is bound, so the count below is
        // already final.
        RecyclerView rows = openDealerList("ramesh");
        assertEquals(3, rows.getAdapter().getItemCount());
        // Each row's name text is the outlet name, a space, a newline and the address, so expected
        // strings carry " \n" between the two.
        assertEquals("Shree Krishna Agro Agency \nShop 4, Market Yard, Pune", text(rows, 0, R.id.tv_name));
        // The pin shows only when the user is inside the dealer's radius; the second dealer is
        // about 1 km away with a 300 m radius, so its pin stays hidden.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.imgPinLocation).getVisibility());
        assertEquals("Om Sai Krushi Seva Kendra \nStation Road, Hadapsar", text(rows, 1, R.id.tv_name));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.imgPinLocation).getVisibility());

        row(rows, 2).findViewById(R.id.ll_edit).performClick(); // Kisan Fertilizers has no location yet
        assertEquals("SET LOCATION", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // closeDialog waits for an alert with exactly this message and taps its positive button,
        // so the test fails if editing goes ahead without a location.
        closeDialog("Please set dealer location before editing.");
        // Setting the location stores the current fix as the dealer's position; the route keeps
        // the latitude with eight decimals, so 18.5204 becomes "18.52040000".
        row(rows, 2).findViewById(R.id.ivSetLocation).performClick();
        waitUntil("the dealer's location set", () -> "Dealer location set successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("18.52040000", routes.dealer("3").get("fld_latitude").getAsString());
        // Once it has a location, the third dealer is listed at row 1, ahead of the second dealer,
        // who is about 1 km away.
        waitUntil("the list reloaded", () -> text(rows, 1, R.id.tv_name).startsWith("Kisan Fertilizers"));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.imgPinLocation).getVisibility());
        // Latitude 18.5294 is 0.009 degrees north of LAT, which is about 1 km. That puts the user
        // beside the second dealer, so after the refresh that dealer is expected at row 0.
        grantPermissionsAndFix(18.5294, LNG); // the phone moved to Om Sai's shop
        home.findViewById(R.id.imgRefresh).performClick();
        waitUntil("the list from the new place", () -> rows.getAdapter().getItemCount() == 3 && text(rows, 0, R.id.tv_name).startsWith("Om Sai"));

        // The search box shares its id with the farmer list's search box, so both lists filter
        // through the same view.
        EditText search = home.findViewById(R.id.atv_dealer_name);
        search.setText("Om Sai");
        // The search fires only after its timer and delay; settleSearch sleeps for the timer
        // thread and then advances the main looper past the delay.
        settleSearch();
        waitUntil("the search result", () -> rows.getAdapter().getItemCount() == 1);
        // The call icon starts ACTION_CALL with a tel: URI built from the dealer's mobile number,
        // which the next started activity exposes.
        row(rows, 0).findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9890000002", call.getDataString());

        // The search text "Om Sai" stays in the box, so the refresh repeats that search against a
        // server that no longer has the dealer. The app then shows the no-match toast and empties
        // the list.
        routes.dealers.remove(routes.dealer("2"));
        home.findViewById(R.id.imgRefresh).performClick();
        waitUntil("the refreshed search", () -> "No Match Record Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void j13RegistersANewDealerWhoThenShowsNearTheUser() throws Exception {
        // Registration runs with attendance open; punchedIn also sets locationTryTimeout to 1
        // second and binds the tracker.
        DealerRoutes routes = server.routes(DealerRoutes.class);
        punchedIn();
        openDealerList("ramesh");
        // The header's pin-location text opens the registration form in place of the list.
        home.findViewById(R.id.tv_pin_location).performClick();
        idle();
        View form = shown().getView();
        assertEquals("DEALER REGISTRATION", home.getTitle().toString());
        Spinner states = form.findViewById(R.id.spinner_state_name);
        // The state spinner fills from the server, so the test waits for its count before
        // selecting anything.
        waitUntil("the states", () -> states.getCount() == 3);
        // newFix delivers a fresh GPS fix at the user's place through LocationManager, so the form
        // has a current position.
        newFix();
        ((Spinner) form.findViewById(R.id.spDealerType)).setSelection(1);
        type(form, R.id.et_outlet_name, "Jay Kisan Agro");
        type(form, R.id.et_contact_person, "Mahesh Gore");
        EditText mobile = form.findViewById(R.id.et_mobile_no);
        mobile.setText("9890000002"); // already Om Sai Krushi Seva Kendra's
        // The duplicate-mobile check is asynchronous and reports through the field's error, which
        // is why the test polls here.
        waitUntil("the mobile check", () -> ClassGlobal.getEditTextError(mobile) != null);
        assertEquals("Mobile no already registered with Om Sai Krushi Seva Kendra", ClassGlobal.getEditTextError(mobile).toString());
        mobile.setText("9890000077");
        // The progress bar beside the mobile field hides when the check ends, and that tells the
        // test the free number has been checked.
        waitUntil("the second mobile check", () -> form.findViewById(R.id.pbMobileNo).getVisibility() == View.GONE);
        // The GST number is typed in lower case on purpose; the saved record is expected in upper
        // case.
        type(form, R.id.etGstNo, "27abcde1234f1z5");
        type(form, R.id.et_address, "Saswad Road, Pune");
        // The spinners cascade: choosing a state loads its districts, and choosing a district
        // loads its talukas, so each step waits or idles before the next.
        states.setSelection(1);
        Spinner districts = form.findViewById(R.id.spinner_dist_name);
        waitUntil("the districts", () -> districts.getCount() == 3);
        districts.setSelection(1);
        idle();
        Spinner talukas = form.findViewById(R.id.spinner_taluka_name);
        assertEquals(3, talukas.getCount());
        // Taluka position 2 is expected to be saved as taluka id "2".
        talukas.setSelection(2);
        type(form, R.id.et_remark, "Wants a dealership");
        form.findViewById(R.id.ivSelectDealerImg).performClick();
        // takePhoto runs ActCamera from the started intent, writes an 8x8 JPEG to the file the
        // camera intent names, and passes the results back to home.
        takePhoto();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ivDealerImg).getVisibility());
        form.findViewById(R.id.btn_submit).performClick();
        // Four dealers are seeded, so a fifth record means the registration reached the server;
        // index 4 is the new dealer.
        waitUntil("the registration", () -> routes.dealers.size() == 5);
        JsonObject dealer = routes.dealers.get(4);
        assertEquals("27ABCDE1234F1Z5", dealer.get("fld_gst_no").getAsString());
        assertEquals("2", dealer.get("fld_outlet_taluka").getAsString());
        assertEquals("NEW", dealer.get("fld_registration_type").getAsString());
        // The uploaded image path is expected under the dealers/ folder.
        assertTrue(dealer.get("fld_image").getAsString().startsWith("dealers/"));

        // Confirming the success dialog returns to the dealer list, which is a new fragment, so
        // its RecyclerView is looked up again.
        closeDialog(app.getString(R.string.msg_record_submitted));
        RecyclerView rows = shown().getView().findViewById(R.id.rv_pin_location);
        // The new dealer was registered at the user's own fix, so four rows are now near the user,
        // and the new one is listed at row 1.
        waitUntil("the dealers near the user", () -> rows.getAdapter().getItemCount() == 4);
        assertEquals("Jay Kisan Agro \nSaswad Road, Pune", text(rows, 1, R.id.tv_name));
    }

    @Test
    public void j14UpdatesADealerAndTheListShowsTheChange() {
        DealerRoutes routes = server.routes(DealerRoutes.class);
        punchedIn();
        RecyclerView rows = openDealerList("ramesh");
        // The first dealer already has a location, so editing opens the update form directly
        // rather than the SET LOCATION dialog.
        row(rows, 0).findViewById(R.id.ll_edit).performClick();
        idle();
        View form = shown().getView();
        assertEquals("DEALER UPDATE", home.getTitle().toString());
        Spinner talukas = form.findViewById(R.id.spinner_taluka_name);
        // The saved taluka is selected only after the districts and talukas finish loading, so the
        // test waits for it.
        waitUntil("the dealer's taluka", () -> "Haveli".equals(String.valueOf(talukas.getSelectedItem())));
        assertEquals("Pune", ((Spinner) form.findViewById(R.id.spinner_dist_name)).getSelectedItem().toString());
        EditText name = form.findViewById(R.id.et_outlet_name);
        assertEquals("Shree Krishna Agro Agency", name.getText().toString());
        name.setText("Shree Krishna Agro Centre");
        // "sales@krishna" has no dot after the @ part; the submit is rejected with a toast and
        // nothing is sent.
        type(form, R.id.et_email, "sales@krishna");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Valid Email Id.!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_email, "sales@krishna.example");
        // Changing the taluka to position 2 is expected to save taluka id "2".
        talukas.setSelection(2);
        idle();
        form.findViewById(R.id.btn_submit).performClick();
        // Polling on the stored name confirms that the update request was handled before the other
        // fields are checked.
        waitUntil("the update", () -> routes.dealer("1").get("fld_outlet_name").getAsString().equals("Shree Krishna Agro Centre"));
        assertEquals("2", routes.dealer("1").get("fld_outlet_taluka").getAsString());
        assertEquals("sales@krishna.example", routes.dealer("1").get("fld_outletper_email").getAsString());
        // The update keeps the dealer's existing latitude.
        assertEquals("18.52040000", routes.dealer("1").get("fld_latitude").getAsString());

        // After an update the app returns to the list without a confirmation dialog, so the test
        // waits for FragmentPinLocation itself.
        waitUntil("back on the list", () -> shown() instanceof FragmentPinLocation);
        RecyclerView back = shown().getView().findViewById(R.id.rv_pin_location);
        waitUntil("the list", () -> back.getAdapter().getItemCount() == 3);
        assertEquals("Shree Krishna Agro Centre \nShop 4, Market Yard, Pune", text(back, 0, R.id.tv_name));
        assertEquals("Om Sai Krushi Seva Kendra \nStation Road, Hadapsar", text(back, 1, R.id.tv_name));
    }

    @Test
    public void j15AddsARemarkThatThenShowsWithTheEarlierOnes() throws Exception {
        DealerRoutes routes = server.routes(DealerRoutes.class);
        // An earlier remark is seeded for outlet 1 with a yyyy-MM-dd date, so the remark screen
        // has history to show in its own format.
        Map<String, String> earlier = new HashMap<>();
        earlier.put("fld_outlet_id", "1");
        earlier.put("fld_adm_name", "ramesh");
        earlier.put("fld_outlet_name", "Shree Krishna Agro Agency");
        earlier.put("fld_date", "2024-05-10");
        earlier.put("fld_time", "10:30 AM");
        earlier.put("fld_remark", "Ordered 20 bags");
        routes.remarks.add(earlier);
        punchedIn();
        RecyclerView rows = openDealerList("ramesh");
        row(rows, 0).findViewById(R.id.ll_add_remark).performClick();
        idle();
        View form = shown().getView();
        assertEquals("Shree Krishna Agro Agency", ((TextView) form.findViewById(R.id.tvDealerName)).getText().toString());
        RecyclerView remarks = form.findViewById(R.id.rv_remark);
        waitUntil("the earlier remark", () -> remarks.getAdapter() != null && remarks.getAdapter().getItemCount() == 1);
        // The seeded date 2024-05-10 and time are expected as "10-05-2024 10:30 AM", day first.
        assertEquals("10-05-2024 10:30 AM", text(remarks, 0, R.id.tv_date));
        Spinner banks = form.findViewById(R.id.spinnerChequeDepositBank);
        // The cheque deposit bank spinner also loads from the server; waiting for it ensures the
        // form has finished loading.
        waitUntil("the cheque's deposit banks", () -> banks.getCount() == 3);

        type(form, R.id.et_remark, "Wants a demo next week");
        ((Spinner) form.findViewById(R.id.spFollowType)).setSelection(1);
        form.findViewById(R.id.btn_submit).performClick();
        // A remark without a photo is refused before any location is taken or request sent.
        assertEquals("Please Select Dealer Image", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.ivSelectDealerImg).performClick();
        takePhoto();
        form.findViewById(R.id.btn_submit).performClick();
        // punchedIn set locationTryTimeout to 1 second, and idleFor advances the main looper clock
        // by exactly that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no fresh fix: the last one after locationTryTimeout
        closeDialog(app.getString(R.string.msg_record_submitted));
        // Index 1 is the new remark, stored after the seeded one at index 0.
        Map<String, String> added = routes.remarks.get(1);
        assertEquals("Wants a demo next week", added.get("fld_remark"));
        // Follow-up type position 1 is sent as "Phone".
        assertEquals("Phone", added.get("fld_follow_up_type"));
        // No follow-up date was picked, so today's date is expected.
        assertEquals(today(), added.get("fld_follow_up_date"));
        assertTrue(added.get("fld_image").startsWith("dealer_remarks/"));

        // Closing the dialog shows the dealer list again as a new view, so its RecyclerView is
        // fetched afresh.
        RecyclerView back = shown().getView().findViewById(R.id.rv_pin_location);
        waitUntil("the list", () -> back.getAdapter().getItemCount() == 3);
        row(back, 0).findViewById(R.id.ll_add_remark).performClick();
        idle();
        RecyclerView again = shown().getView().findViewById(R.id.rv_remark);
        // The remark list is newest first: the new remark is row 0 and the seeded one is row 1.
        waitUntil("both remarks", () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 2);
        assertEquals("Wants a demo next week", text(again, 0, R.id.tv_remark));
        assertEquals("Ordered 20 bags", text(again, 1, R.id.tv_remark));
    }

    @Test
    public void j16EnquiriesFromAProductAndFromTheDrawerAreKept() {
        DealerRoutes routes = server.routes(DealerRoutes.class);
        // Enquiries need no attendance, so this test only logs in and launches home, without
        // punchedIn or the dealer list.
        logIn("ramesh");
        home = launchHome();
        home.findViewById(R.id.navBottomProducts).performClick();
        idle();
        RecyclerView categories = shown().getView().findViewById(R.id.rv_category);
        waitUntil("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        // Tapping a category shows its products in a list that reuses the rv_category id, so the
        // second lookup finds the product list.
        row(categories, 0).performClick();
        idle();
        RecyclerView products = shown().getView().findViewById(R.id.rv_category);
        waitUntil("the products", () -> products.getAdapter() != null && products.getAdapter().getItemCount() > 0);
        row(products, 0).findViewById(R.id.llCategory).performClick();
        idle();
        // The product screen's enquiry icon opens the enquiry form with the product name already
        // filled.
        shown().getView().findViewById(R.id.ivEnquiry).performClick();
        idle();
        View form = shown().getView();
        assertEquals("Gorura Grow", ((EditText) form.findViewById(R.id.etProductName)).getText().toString());
        // Nine digits: fillEnquiry fills the rest and submits, and the submit is rejected with an
        // error on the mobile field.
        type(form, R.id.etMobileNo, "987654321");
        fillEnquiry(form, "Leela Kulkarni");
        assertEquals("Mobile No should be 10 Digits.!", ((EditText) form.findViewById(R.id.etMobileNo)).getError().toString());
        type(form, R.id.etMobileNo, "9876500000");
        // With the ten-digit number, resubmitting the already-filled form succeeds.
        form.findViewById(R.id.btnSubmit).performClick();
        closeDialog("Thank you, your enquiry is submitted. We will contact you soon.");
        assertEquals("Leela Kulkarni", routes.enquiries.get(0).get("name"));
        // fillEnquiry picks taluka position 1, which is expected to be sent as talukaId "3";
        // productId and productName come from the product that opened the form.
        assertEquals("3", routes.enquiries.get(0).get("talukaId"));
        assertEquals("1", routes.enquiries.get(0).get("productId"));
        assertEquals("Gorura Grow", routes.enquiries.get(0).get("productName"));

        // The drawer's enquiry row opens the same form with no product behind it.
        home.findViewById(R.id.trEnquiry).performClick();
        idle();
        assertEquals("PRODUCT ENQUIRY", home.getTitle().toString());
        View drawerForm = shown().getView();
        type(drawerForm, R.id.etMobileNo, "9876543210");
        fillEnquiry(drawerForm, "Prakash Joshi");
        closeDialog("Thank you, your enquiry is submitted. We will contact you soon.");
        assertEquals(2, routes.enquiries.size());
        assertEquals("Prakash Joshi", routes.enquiries.get(1).get("name"));
        // The product-less enquiry sends an empty productId rather than leaving the field out.
        assertEquals("", routes.enquiries.get(1).get("productId"));
    }

    // ------------------------------------------------------------------ helpers

    /** Fills the enquiry form (Maharashtra, Nashik, Niphad) but the mobile number, and submits. */
    static void fillEnquiry(View form, String name) {
        // The state spinner loads asynchronously; its count must reach 3 before position 1 exists
        // to select.
        Spinner states = form.findViewById(R.id.spStateNames);
        waitUntil("the states", () -> states.getCount() == 3);
        states.setSelection(1);
        Spinner districts = form.findViewById(R.id.spDistNames);
        waitUntil("the districts", () -> districts.getCount() == 3);
        // District position 2 loads its talukas; waiting for a count above 1 ensures position 1
        // exists before it is selected.
        districts.setSelection(2);
        Spinner talukas = form.findViewById(R.id.spTalNames);
        waitUntil("the talukas", () -> talukas.getCount() > 1);
        talukas.setSelection(1);
        // idle lets the taluka selection's listener run before the text fields are filled and the
        // form is submitted.
        idle();
        type(form, R.id.etName, name);
        type(form, R.id.etVillage, "Pimpalgaon");
        type(form, R.id.etAddress, "Near bus stand, Pimpalgaon");
        type(form, R.id.etRemark, "Need Gorura Grow for grapes");
        form.findViewById(R.id.btnSubmit).performClick();
    }
}
