/*
 * Drives ActHome's leave and expense forms through helpers shared with OfficeJobsTest and
 * AppTestSupport, and asserts what the views show after each input. The leave test reads the day
 * count back as text after each date or type change. The expense test writes the "msg" and
 * "attend_date" preferences before opening the form, then checks the punch-in toast, the date
 * label and the running total.
 */
package com.ralvero.gorurabiotech;

import static com.ralvero.gorurabiotech.OfficeJobsTest.alertText;
import static com.ralvero.gorurabiotech.OfficeJobsTest.expenseRow;
import static com.ralvero.gorurabiotech.OfficeJobsTest.openFromDrawer;
import static com.ralvero.gorurabiotech.OfficeJobsTest.pickDate;
import static com.ralvero.gorurabiotech.OfficeJobsTest.select;
import static com.ralvero.gorurabiotech.OfficeJobsTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.making.Activity.ActHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The rules the leave and expense jobs rest on: day counts, the expense gate and the total. */
public class OfficeRulesTest extends AppTestSupport {

    /**
     * Each step acts on the form as the step before left it, so reordering the selects or date
     * picks changes which counts and alerts are expected.
     */
    @Test
    public void leaveDayCountsFromTheDatesAndTypes() {
        logIn("ramesh");
        ActHome home = launchHome();
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.trLeave);
        select(home, R.id.spLeaveType, "Full Day");
        pickDate(home, R.id.etEndDate, 3);
        select(home, R.id.spEndDateLeaveType, "Full Day");
        // With both ends set to Full Day, the count is compared as text, so the one-decimal form
        // "4.0" is part of what is checked.
        assertEquals("4.0", text(home, R.id.etLeaveNoOfDays));
        // A second half start cannot end with a full day on the same date.
        select(home, R.id.spLeaveType, "Second Half Day");
        select(home, R.id.spEndDateLeaveType, "Full Day");
        // alertText() gives the message of the alert this select raised, and the next assertion
        // shows that the same rejection also empties the end date.
        assertEquals("Please Select Greater End Leave Date", alertText());
        assertEquals("", text(home, R.id.etEndDate));
        // The rejection above emptied the end date, so a new one is picked; the count is checked
        // only after the end type is set, and it is expected to be 1.0 here.
        pickDate(home, R.id.etEndDate, 1);
        select(home, R.id.spEndDateLeaveType, "First Half Day");
        assertEquals("1.0", text(home, R.id.etLeaveNoOfDays));
        // A new from date clears the end date and the count worked out from the old one.
        pickDate(home, R.id.etFromDate, 2);
        assertEquals("", text(home, R.id.etEndDate));
        assertEquals("", text(home, R.id.etLeaveNoOfDays));
        // A first half day leave ends on its own from date.
        select(home, R.id.spLeaveType, "First Half Day");
        assertEquals(text(home, R.id.etFromDate), text(home, R.id.etEndDate));
        // 0.5 appears without any end date being picked, so choosing this type fills both the end
        // date and the count.
        assertEquals("0.5", text(home, R.id.etLeaveNoOfDays));
    }

    /**
     * Both halves of the gate run on one activity: first with "msg" 0, then with "msg" 1,
     * reopening the same drawer entry each time.
     */
    @Test
    public void expenseFormOpensOnlyAfterAPunchAndTotalsTheAmounts() {
        // Formatted as dd-MM-yyyy, the pattern the expense date label is compared against below.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        logIn("ramesh");
        // The preferences are written before launchHome so the activity reads them; with "msg" 0,
        // opening the form gives only the punch-in toast.
        prefs().edit().putInt("msg", 0).putString("attend_date", yesterday).apply();
        ActHome home = launchHome();
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.tr_expenses_master);
        assertEquals("You need to In punch before filling expense form..!", ShadowToast.getTextOfLatestToast());
        // Punched in yesterday and never out: the form is for yesterday.
        prefs().edit().putInt("msg", 1).apply();
        openFromDrawer(home, R.id.trEmployeeOptions, R.id.tr_expenses_master);
        // The expense rows arrive after the form opens, so this waits for the RecyclerView and its
        // adapter, which the row lookups below need.
        waitUntil("expense heads", () -> home.findViewById(R.id.rvExpenseParameters) != null
                && ((RecyclerView) home.findViewById(R.id.rvExpenseParameters)).getAdapter() != null);
        assertEquals("Expense Date: " + yesterday, ((TextView) home.findViewById(R.id.tvExpenseDate)).getText().toString());
        // Submitting with no amount entered gives the alert checked next.
        home.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Expense Amount..!", alertText());
        ((EditText) expenseRow(home, "Lodging").findViewById(R.id.etExpenseValue)).setText("300");
        ((EditText) expenseRow(home, "Other").findViewById(R.id.etExpenseValue)).setText("50");
        // 300 + 50 = 350, shown with one decimal; setText alone changes the label, so the total
        // follows each text change without a submit.
        assertEquals("Total Amount: Rs. 350.0", ((TextView) home.findViewById(R.id.tvTotalAmount)).getText().toString());
        ((EditText) expenseRow(home, "Other").findViewById(R.id.etExpenseValue)).setText("."); // typing ".5"
        // A lone "." is not a number, so Other adds nothing and the total falls back to Lodging's
        // 300.0 without an error.
        assertEquals("Total Amount: Rs. 300.0", ((TextView) home.findViewById(R.id.tvTotalAmount)).getText().toString());
        ((EditText) expenseRow(home, "Other").findViewById(R.id.etExpenseValue)).setText("");
        // An emptied field also counts as nothing, which leaves 300.0.
        assertEquals("Total Amount: Rs. 300.0", ((TextView) home.findViewById(R.id.tvTotalAmount)).getText().toString());
    }
}
