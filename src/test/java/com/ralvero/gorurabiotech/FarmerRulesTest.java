/*
 * Drives the farmer form inside ActHome under Robolectric, reusing the FarmerJobsTest helpers to
 * open the list and dialogs and to pick rows. One test fills a new registration in steps, so each
 * submit or OK is stopped by one rule, and reads that refusal as a field error or the latest
 * toast. The other test edits a saved farmer, confirms her own numbers are not flagged, and sends
 * an update whose cattle choice was ticked and then undone. It then leaves the screen while a
 * second update is still pending.
 */
package com.ralvero.gorurabiotech;

import static com.ralvero.gorurabiotech.FarmerJobsTest.alertText;
import static com.ralvero.gorurabiotech.FarmerJobsTest.openDialog;
import static com.ralvero.gorurabiotech.FarmerJobsTest.openFarmerList;
import static com.ralvero.gorurabiotech.FarmerJobsTest.pickRow;
import static com.ralvero.gorurabiotech.FarmerJobsTest.row;
import static com.ralvero.gorurabiotech.FarmerJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.standin.FarmerRoutes;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks of the farmer form and its land dialog, and the update's own-number rule. */
public class FarmerRulesTest extends AppTestSupport {

    @Test
    public void registrationRefusesEachMissingOrWrongPart() {
        ActHome home = openFarmerList(this);
        home.findViewById(R.id.btnAddFarmer).performClick();
        idle();
        Spinner category = home.findViewById(R.id.spinner_spicial_person_cate);
        // Waits for the category spinner's 4 entries so the form has finished loading before any
        // field is typed into.
        waitUntil("categories", () -> category.getCount() == 4);
        text(home, R.id.et_farmer_name, "Mahesh Kale");
        text(home, R.id.et_address, "Behind school");
        text(home, R.id.et_mobile_no, "9822000050");
        EditText alternate = text(home, R.id.et_mobile_no2, "9822000050");
        // Typing the main number into the second field sets the error at once, without a submit,
        // and clearing the field must remove it.
        assertEquals(app.getString(R.string.msg_alt_mobile_cannot_be_same), alternate.getError().toString());
        text(home, R.id.et_mobile_no2, "");
        assertNull(alternate.getError());
        // The email has no domain, so the submit stops on it. Once it is fixed, the state becomes
        // the next refusal, because the test never picks one.
        text(home, R.id.et_email, "mahesh@");
        assertEquals("Please Enter Valid Email Id.!", submit(home));
        text(home, R.id.et_email, "mahesh@example.com");
        text(home, R.id.et_village, "Morgaon");
        assertEquals("Please Select State", submit(home));

        // Row 1 is ticked with no acreage, so OK is refused with the acre-count toast.
        Dialog land = openDialog(home, R.id.trLandDetails);
        pickRow(land, 1).findViewById(R.id.alertCheckbox).performClick();
        land.findViewById(R.id.tv_ok).performClick();
        assertEquals("Please Enter Valid Acer Count ..!", ShadowToast.getTextOfLatestToast());
        ((EditText) pickRow(land, 1).findViewById(R.id.etAcer)).setText("."); // typing ".5"
        ((EditText) pickRow(land, 1).findViewById(R.id.etAcer)).setText("2.5");
        ((EditText) pickRow(land, 2).findViewById(R.id.etAcer)).setText("4"); // not ticked
        // Row 1 went through a lone "." on its way to 2.5, and the acre check must take that. Row
        // 2 got 4 but stays unticked. The acre check now passes, so irrigation type is the next
        // refusal.
        land.findViewById(R.id.tv_ok).performClick();
        assertEquals("Please Enter Irrigation Type ..!", ShadowToast.getTextOfLatestToast());
        assertTrue(land.isShowing());
        // The total counts ticked rows only: 2.5 from row 1 and nothing from row 2's 4.
        assertEquals("2.5", ((TextView) land.findViewById(R.id.tvTotalAcer)).getText().toString());
        // The crop field still shows its prompt, as nothing in these steps picks a crop.
        assertEquals("Select Crop *", ((TextView) home.findViewById(R.id.tvCrop)).getText().toString());
    }

    @Test
    public void updateTakesTheFarmersOwnNumbersAsFree() {
        ActHome home = openFarmerList(this);
        RecyclerView list = home.findViewById(R.id.recycleFarmer);
        // The form loads this farmer's saved choices asynchronously after the edit tap.
        row(list, 0).findViewById(R.id.ll_edit).performClick(); // Sunita, with two numbers
        idle();
        TextView crops = home.findViewById(R.id.tvCrop);
        // The crop label reading "Grapes (4)" marks that the saved selections are back in the
        // form.
        waitUntil("saved selections", () -> crops.getText().toString().equals("Grapes (4)"));
        // One more second of idle lets delayed work on the loaded numbers finish before the
        // alternate number is read. Her own second number must not be reported as already used.
        FarmerJobsTest.idleFor(1);
        assertNull(((EditText) home.findViewById(R.id.et_mobile_no2)).getError());
        // A cow with count 1 is ticked and confirmed, then the dialog is reopened and the cow
        // unticked and confirmed, so the update carries no cattle.
        Dialog cattle = openDialog(home, R.id.trCattleDetails); // a cow, then none: no cattle sent
        pickRow(cattle, 0).findViewById(R.id.alertCheckbox).performClick();
        ((EditText) pickRow(cattle, 0).findViewById(R.id.etAcer)).setText("1");
        cattle.findViewById(R.id.tv_ok).performClick();
        cattle = openDialog(home, R.id.trCattleDetails);
        pickRow(cattle, 0).findViewById(R.id.alertCheckbox).performClick();
        cattle.findViewById(R.id.tv_ok).performClick();
        home.findViewById(R.id.btn_submit).performClick();
        waitUntil("update answer", () -> "Record updated successfully..!".equals(alertText()));
        // The server's second farmer record keeps her own alternate number and an empty cattle id
        // after the undone choice.
        assertEquals("9822000012", server.routes(FarmerRoutes.class).farmers.get(1).get("fld_mobile_no2").getAsString());
        assertEquals("", server.routes(FarmerRoutes.class).farmers.get(1).get("fld_cattle_id").getAsString());

        // a second update, and the user leaves before its answer
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success alert returns to the farmer list, which must reload before the
        // same row can be edited again.
        idle();
        RecyclerView again = home.findViewById(R.id.recycleFarmer);
        waitUntil("list", () -> again.getAdapter().getItemCount() > 0);
        row(again, 0).findViewById(R.id.ll_edit).performClick();
        waitUntil("form", () -> home.findViewById(R.id.tvCrop) != null
                && ((TextView) home.findViewById(R.id.tvCrop)).getText().toString().equals("Grapes (4)"));
        home.findViewById(R.id.btn_submit).performClick();
        // Popping the back stack right after submit removes the form while its request is still
        // pending.
        home.getSupportFragmentManager().popBackStackImmediate();
        // The test ends once the latest dialog has closed and the late answer has been idled
        // through.
        waitUntil("answer after leaving", () -> !ShadowDialog.getLatestDialog().isShowing());
        idle();
    }

    /**
     * Presses submit and returns the newest toast text, which is the refusal message when
     * validation stops the submit.
     */
    private static String submit(ActHome home) {
        home.findViewById(R.id.btn_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
