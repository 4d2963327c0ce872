/*
 * Checks the rules the dealer screens enforce, each driven through ActHome with DealerRoutes set
 * up beforehand. Adding a remark needs both the user inside the dealer's radius and attendance for
 * today. Registration must send nothing while any required part is missing or wrong. Without a
 * location fix the list shows a location dialog and leaves no progress dialog up. Paging loads 15
 * rows per page and a refresh returns to the first page.
 */
package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.making.Fragment.FragmentAddRemarkDealer;
import com.ralvero.gorurabiotech.making.Fragment.FragmentPinLocation;
import com.ralvero.gorurabiotech.standin.DealerRoutes;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the dealer screens rest on: the dealer's radius, the registration checks, paging. */
public class DealerRulesTest extends DealerScreens {

    @Test
    public void remarksOnlyInsideTheDealersRadiusAndOncePunchedIn() {
        DealerRoutes routes = server.routes(DealerRoutes.class);
        RecyclerView rows = openDealerList("ramesh");
        row(rows, 1).findViewById(R.id.ll_add_remark).performClick(); // Om Sai: 1 km away, radius 300 m
        idle();
        // Staying on FragmentPinLocation shows that the remark form was not opened for a dealer
        // outside its radius.
        assertTrue(shown() instanceof FragmentPinLocation);
        row(rows, 0).findViewById(R.id.ll_add_remark).performClick();
        // Inside the radius but without attendance, the app asks to punch in first instead of
        // opening the form.
        assertEquals("You have not punched in today. Do you want to In punch now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Only the preferences are set here, with no attendance record or tracker, and that is
        // enough to pass the punch-in gate.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", today()).apply();
        // A 1500 m radius covers the second dealer's distance of about 1 km; the refresh reads the
        // new radius from the server.
        routes.dealer("2").addProperty("definedRadius", "1500");
        home.findViewById(R.id.imgRefresh).performClick();
        // The pin turning visible shows the list was rebuilt with the wider radius before the
        // remark tap is tried.
        waitUntil("the pin of the wider radius", () -> row(rows, 1).findViewById(R.id.imgPinLocation).getVisibility() == View.VISIBLE);
        row(rows, 1).findViewById(R.id.ll_add_remark).performClick();
        idle();
        assertTrue(shown() instanceof FragmentAddRemarkDealer);
        assertEquals("Om Sai Krushi Seva Kendra", ((TextView) shown().getView().findViewById(R.id.tvDealerName)).getText().toString());
    }

    @Test
    public void registrationSendsNothingUntilTheFormIsComplete() {
        DealerRoutes routes = server.routes(DealerRoutes.class);
        punchedIn();
        openDealerList("ramesh");
        home.findViewById(R.id.tv_pin_location).performClick();
        idle();
        View form = shown().getView();
        Spinner states = form.findViewById(R.id.spinner_state_name);
        waitUntil("the states", () -> states.getCount() == 3);
        ((Spinner) form.findViewById(R.id.spDealerType)).setSelection(2);
        type(form, R.id.et_outlet_name, "Jay Kisan Agro");
        type(form, R.id.et_contact_person, "Mahesh Gore");
        type(form, R.id.et_mobile_no, "9890000077");
        type(form, R.id.et_address, "Saswad Road, Pune");
        type(form, R.id.et_remark, "Wants a dealership");
        states.setSelection(1);
        Spinner districts = form.findViewById(R.id.spinner_dist_name);
        waitUntil("the districts", () -> districts.getCount() == 3);
        districts.setSelection(1);
        idle();
        form.findViewById(R.id.btn_submit).performClick();
        // District was chosen but taluka was not, so the first failed check is the taluka.
        assertEquals("Please Select Taluka", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.spinner_taluka_name)).setSelection(1);
        EditText altMobile = form.findViewById(R.id.et_mobile_no2);
        altMobile.setText("9890000077");
        form.findViewById(R.id.btn_submit).performClick();
        // An alternate mobile equal to the main one is refused with an error on the alternate
        // field.
        assertEquals(app.getString(R.string.msg_alt_mobile_cannot_be_same), ClassGlobal.getEditTextError(altMobile).toString());
        altMobile.setText("");
        form.findViewById(R.id.btn_submit).performClick();
        // Once the alternate number is cleared, the only remaining gap is the photo.
        assertEquals("Please Select Dealer Image", ShadowToast.getTextOfLatestToast());
        idle();
        // The count is still the four seeded dealers, so no submit reached the server.
        assertEquals(4, routes.dealers.size());
    }

    @Test
    public void withoutAFixTheDealerListAsksForTheLocationAndLeavesNoProgressShowing() {
        logIn("ramesh");
        // Permissions are granted but no fix is simulated, unlike openDealerList, so the app has
        // no location to use.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home = launchHome();
        home.findViewById(R.id.tr_dealer_enquiry).performClick();
        idle();
        assertEquals("Unable to get Current Location.!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Every dialog shown so far is checked, so a progress dialog left open by any step would
        // fail the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }

    @Test
    public void refreshStartsAgainFromTheFirstPage() {
        DealerRoutes routes = server.routes(DealerRoutes.class);
        // The copies have ids 101 to 120 and are named Dealer 1 to Dealer 20. Each is 0.0001
        // degrees further north, so Dealer 20 is about 220 m away.
        for (int i = 1; i <= 20; i++) { // 11 m apart, nearer than Om Sai
            JsonObject dealer = routes.dealer("2").deepCopy();
            dealer.addProperty("fld_outlet_id", String.valueOf(100 + i));
            dealer.addProperty("fld_outlet_name", "Dealer " + i);
            dealer.addProperty("fld_latitude", String.valueOf(LAT + i * 0.0001));
            dealer.addProperty("fld_longitude", String.valueOf(LNG));
            routes.dealers.add(dealer);
        }
        RecyclerView rows = openDealerList("ramesh");
        // A page holds 15 rows out of the 23 dealers near the user: 20 copies plus three seeded
        // ones.
        assertEquals(15, rows.getAdapter().getItemCount());
        // Binding the last row of the page triggers loading the next page.
        row(rows, 14);
        // The second page adds the remaining 8 rows: 15 + 8 = 23.
        waitUntil("the second page", () -> rows.getAdapter().getItemCount() == 23);
        // The seeded dealer that has no location is expected last; splitting on " \n" keeps only
        // the name.
        assertEquals("Kisan Fertilizers", text(rows, 22, R.id.tv_name).split(" \n")[0]);
        settleSearch(); // the second page was the last: no third is asked for
        assertNull(ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.imgRefresh).performClick();
        waitUntil("the first page again", () -> rows.getAdapter().getItemCount() == 15);
        // Row 0 is the seeded dealer at the user's spot, and rows 1 to 14 are the nearest copies
        // in order, so row 14 is Dealer 14.
        assertEquals("Dealer 14", text(rows, 14, R.id.tv_name).split(" \n")[0]);
    }
}
