/*
 * Runs a leave application form: it reads the user id from shared preferences, lets the user pick
 * a from date, an end date and a start and end day type, works out the number of leave days and
 * posts it all to the server through Retrofit. The listeners share state through fields. The date
 * picker callback sets diffInDays, the end day type spinner adds a half or whole day to it via
 * leaveDaysCount, and the submit handler sends the resulting totalLeaveDays. The end date can only
 * be picked after the from date and a leave type are set.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.DateTimeUtils;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own submit click listener, and implements SetDateTime so that setDate can overwrite
 * the from date.
 */
public class FragmentAddLeave extends Fragment implements DateTimeUtils.SetDateTime, View.OnClickListener {


    /**
     * strFromDate and strLeaveReason are snapshots taken by onClick just before insertLeaveDetails
     * reads them.
     */
    String strFromDate, strApplicationDate, strDayCount, strLeaveDayType, userId;
    private View rootView;
    String strEndDate = "", strEndDateLeaveType = "", strLeaveType = "", strStartDate, strLeaveReason = "";
    private Button btnSubmit;
    private Spinner spLeaveType, spEndDateLeaveType, spLeaveDayType;
    private TextInputEditText etApplicationDate, etFromDate, etEndDate, etStartDate;
    private EditText etLeaveNoOfDays;
    private ArrayAdapter<String> arrayAdapterLeaveType, arrayAdapterEndDateLeaveType, arrayAdapterLeaveDayType;
    private TableRow trLeaveType, trEndDateLeaveType;
    LinearLayout llLeaveDayType;
    TextInputLayout llDayCount;
    EditText etReason;
    private ClassConnectionDetector cd;
    double dayCount = 0;
    Date toDate = null;
    Date fromDate = null;
    /**
     * Whole days between the from and end dates, written by the picker callback and forced to 0
     * for some same-day half-day cases; it keeps its old value until one of those paths runs
     * again.
     */
    int diffInDays = 0;
    /**
     * Text of the last computed day count, such as "3.5"; it stays null until leaveDaysCount first
     * runs.
     */
    String totalLeaveDays;

    public FragmentAddLeave() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_leave, container, false);
        // A missing user_id yields an empty string, which is then sent as userId.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        cd = new ClassConnectionDetector(getActivity());
        userId = sharedPreferences.getString("user_id", "");

        // Must run after rootView is assigned, because every lookup in init goes through rootView.
        init();
        return rootView;
    }

    private void init() {
        etApplicationDate = rootView.findViewById(R.id.etApplicationDate);
        etFromDate = rootView.findViewById(R.id.etFromDate);
        etEndDate = rootView.findViewById(R.id.etEndDate);
        etLeaveNoOfDays = rootView.findViewById(R.id.etLeaveNoOfDays);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        spLeaveType = rootView.findViewById(R.id.spLeaveType);
        spEndDateLeaveType = rootView.findViewById(R.id.spEndDateLeaveType);
        trLeaveType = rootView.findViewById(R.id.trLeaveType);
        trEndDateLeaveType = rootView.findViewById(R.id.trEndDateLeaveType);
        llDayCount = rootView.findViewById(R.id.llDayCount);
        etReason = rootView.findViewById(R.id.etReason);

        //Leave Type adapter
        arrayAdapterLeaveType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown_list);
        arrayAdapterLeaveType.setDropDownViewResource(R.layout.spinner_dropdown_list);
        // Position 0 of this list counts as no choice, since both validations reject positions
        // below 1.
        arrayAdapterLeaveType.addAll(getResources().getStringArray(R.array.leave_types));
        spLeaveType.setAdapter(arrayAdapterLeaveType);

// End Date Leave Type adapter
        arrayAdapterEndDateLeaveType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown_list);
        // This adapter starts empty and is filled only by the leave type listener or the end date
        // click.
        arrayAdapterEndDateLeaveType.setDropDownViewResource(R.layout.spinner_dropdown_list);


        //Set Application Date
        etApplicationDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
        // Both dates default to today in dd-MM-yyyy, the same pattern every parse in this class
        // expects.
        etFromDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));


        // Passes this fragment as the SetDateTime listener; the new object is not kept in a field.
        new DateTimeUtils(getActivity(), this);
        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                // The from picker ignores this value for its lower bound and uses the current time
                // instead.
                selectDate(etFromDate, calendar.getTimeInMillis(), "from");
            }
        });
        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the count means it only reappears once the end type spinner recomputes
                // it.
                etLeaveNoOfDays.setText("");
                // Refills the end type choices for the current leave type. First Half Day keeps
                // the locked list the leave type listener set, and any other value leaves the list
                // unchanged.
                switch (strLeaveType) {
                    case "Full Day":
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_one));
                        spEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        break;
                    case "First Half Day":

                        break;
                    case "Second Half Day":
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_two));
                        spEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        break;
                }
                // The picker opens only when both checks pass; if the from date cannot be parsed,
                // the error is logged and no picker opens.
                if (etFromDate.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter From Date.!", Toast.LENGTH_SHORT).show();
                } else if (spLeaveType.getSelectedItemPosition() < 1) {
                    Toast.makeText(getActivity(), "Please Select Leave Type..!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Date parsedFromDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(etFromDate.getText().toString());

                        // The from date becomes the picker's minimum, so the end date cannot fall
                        // before it.
                        selectDate(etEndDate, parsedFromDate.getTime(), "to");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //Set On Select Item On Leave Type
        spLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // strLeaveType is read again by the end date click, the end type listener, the
                // picker callback and the request.
                strLeaveType = spLeaveType.getSelectedItem().toString();
                switch (strLeaveType) {
                    case "Full Day":
                        spEndDateLeaveType.setSelection(1);
                        spEndDateLeaveType.setEnabled(true);
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_one));
                        spEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        etEndDate.setText("");
                        etLeaveNoOfDays.setText("");
                        etEndDate.setEnabled(true);
                        break;
                    // A First Half Day start locks the end type to the first entry of
                    // leave_types_three. It also fixes the end date to the from date and disables both.
                    case "First Half Day":
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_three));
                        spEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        spEndDateLeaveType.setSelection(0);
                        spEndDateLeaveType.setEnabled(false);
                        etEndDate.setText(etFromDate.getText());
                        etEndDate.setEnabled(false);
                        break;
                    case "Second Half Day":
                        // Example: with the from date on the 5th and the end date empty, the texts
                        // differ, so the else branch sets the end to the 5th and offers
                        // leave_types_Four. If both dates already match, the end date is cleared
                        // and leave_types_two is offered instead.
                        if (etFromDate.getText().toString().equals(etEndDate.getText().toString())) {
                            spEndDateLeaveType.setEnabled(true);
                            arrayAdapterEndDateLeaveType.clear();
                            arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_two));
                            spEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                            etEndDate.setText("");
                            etLeaveNoOfDays.setText("");
                            etEndDate.setEnabled(true);

                        } else {
                            arrayAdapterEndDateLeaveType.clear();
                            arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_Four));
                            spEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                            spEndDateLeaveType.setSelection(0);
                            spEndDateLeaveType.setEnabled(true);
                            etEndDate.setText(etFromDate.getText());
                            etEndDate.setEnabled(true);
                        }
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Set on Item Select End Date Leave Type
        spEndDateLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each case below calls leaveDaysCount with diffInDays plus 0, 0.5 or 1, or
                // rejects a same-day choice by clearing the end date and showing a warning.
                strEndDateLeaveType = spEndDateLeaveType.getSelectedItem().toString();
                switch (strEndDateLeaveType) {
                    // Full Day to Full Day adds 1, so the 1st to the 4th gives 3 + 1 = "4.0". A
                    // half-day start adds 0.5, but not on the same date.
                    case "Full Day":
                        if (strLeaveType.equals("Full Day")) {
                            leaveDaysCount(1);
                        } else {
                            if (etFromDate.getText().toString().equals(etEndDate.getText().toString())) {
                                etEndDate.setText("");
                                ClassGlobal.showWarningDialog(getActivity(), "Please Select Greater End Leave Date", null);

                            } else {
                                leaveDaysCount(0.5);
                            }
                        }
                        break;
                    case "First Half Day":
                        // A Second Half Day start ending on a First Half Day adds 0. For the 2nd
                        // to the 4th this gives 2 + 0 = "2.0", which is half of the 2nd, all of
                        // the 3rd and half of the 4th.
                        if (strLeaveType.equals("Second Half Day")) {
                            if (etFromDate.getText().toString().equals(etEndDate.getText().toString())) {
                                etEndDate.setText("");
                                ClassGlobal.showWarningDialog(getActivity(), "Please Select Greater End Leave Date", null);

                            } else {

                                leaveDaysCount(0);
                            }
                        } else {
                            // On a single date, diffInDays is forced to 0 so the leave counts as
                            // 0.5.
                            if (etFromDate.getText().toString().equals(etEndDate.getText().toString())) {
                                diffInDays = 0;

                                leaveDaysCount(0.5);
                            } else {
                                leaveDaysCount(0.5);
                            }
                        }

                        break;
                    case "Second Half Day":
                        // A First Half Day start may not end on a Second Half Day of the same
                        // date; on a later date it adds 0.
                        if (strLeaveType.equals("First Half Day")) {
                            if (etFromDate.getText().toString().equals(etEndDate.getText().toString())) {
                                etEndDate.setText("");

                                ClassGlobal.showWarningDialog(getActivity(), "Please Select Greater End Leave Date", null);
                            } else {

                                leaveDaysCount(0);
                            }
                        } else {
                            // Same date gives 0.5. A later date adds 0, so the 1st to the 3rd
                            // counts 2.
                            if (etFromDate.getText().toString().equals(etEndDate.getText().toString())) {
                                diffInDays = 0;

                                leaveDaysCount(0.5);
                            } else {
                                leaveDaysCount(0);
                            }
                        }


                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btnSubmit.setOnClickListener(this);

    }


    /**
     * Opens a date picker that writes the chosen date into editText. comingFrom "to" selects the
     * end date field and limits; any other value is treated as the from date.
     */
    public void selectDate(final EditText editText, final long minDate, final String comingFrom) {

        final Calendar cldr = Calendar.getInstance();
        TextInputEditText textInputEditText;
        if (comingFrom.equals("to")) {
            textInputEditText = etEndDate;
        } else {
            textInputEditText = etFromDate;
        }

        // Seeds the dialog with the field's current date. An empty or unparsable field leaves the
        // calendar at today, because getDateFromString then returns null.
        Date date = getDateFromString(textInputEditText.getText().toString().trim());
        if (date != null) {
            cldr.setTime(date);
        }

        DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                cldr.set(Calendar.YEAR, year);
                cldr.set(Calendar.MONTH, monthOfYear);
                cldr.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                view.setMinDate(minDate);
                editText.setText(sdf.format(cldr.getTime()));
                if (!comingFrom.equals("to")) {
                    // A new from date clears the end date and the day count, as setDate does. A
                    // First Half Day leave keeps ending on its from date.
                    boolean firstHalf = "First Half Day".equals(strLeaveType);
                    etEndDate.setText(firstHalf ? etFromDate.getText() : "");
                    if (!firstHalf) etLeaveNoOfDays.setText("");
                }

                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    // The gap is computed only when both fields hold text; otherwise diffInDays
                    // keeps its previous value.
                    if (!etEndDate.getText().toString().equals("") && !etFromDate.getText().toString().equals("")) {

                        toDate = sdf1.parse(etEndDate.getText().toString());
                        fromDate = sdf1.parse(etFromDate.getText().toString());
                        // Rounded to whole days, so a daylight saving hour does not drop a day.
                        // From the 1st to the 4th of a month gives 3.
                        diffInDays = (int) Math.round((toDate.getTime() - fromDate.getTime()) / (1000d * 60 * 60 * 24));

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH));

        // The end picker allows the from date up to 30 days after it. From the 1st of a 31-day
        // month, the latest allowed end is the 31st.
        if (comingFrom.equals("to")) {
            try {

                Date parsedFromDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(etFromDate.getText().toString());
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(parsedFromDate.getTime());
                c.add(Calendar.DATE, 30);

                picker.getDatePicker().setMinDate(minDate);
                picker.getDatePicker().setMaxDate(c.getTimeInMillis());
                picker.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Calendar c = Calendar.getInstance();
                // The minimum is the current time, so past from dates cannot be picked.
                picker.getDatePicker().setMinDate(c.getTimeInMillis());
                picker.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Parses dd-MM-yyyy text and returns null on a parse failure, which includes an empty string.
     */
    private Date getDateFromString(String dateString) {

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * count is added to diffInDays as a double, so the text always carries a decimal, for example
     * 3 + 0.5 gives "3.5" and 2 + 0 gives "2.0".
     */
    private void leaveDaysCount(double count) {
        try {

            totalLeaveDays = String.valueOf(diffInDays + count);
            etLeaveNoOfDays.setText(totalLeaveDays);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the end date on a new from date but leaves diffInDays and the day count as they were.
     */
    @Override
    public void setDate(String date) {
        etFromDate.setText(date);
        etEndDate.setText("");
    }

    /**
     * Required by SetDateTime; the form has no time field.
     */
    @Override
    public void setTime(String time) {

    }

    /**
     * Submit handler. Checks run in order, and the first failure shows its message and stops. When
     * there is no connection, nothing is shown and nothing is sent.
     */
    @Override
    public void onClick(View v) {
        // Fires the Done editor action on the reason field before its text is read.
        etReason.onEditorAction(EditorInfo.IME_ACTION_DONE);
        strFromDate = etFromDate.getText().toString().trim();
        strEndDate = etEndDate.getText().toString().trim();
        strLeaveReason = etReason.getText().toString().trim();

        if (spLeaveType.getSelectedItemPosition() < 1) {
            Toast.makeText(getActivity(), "Please Select Leave Type..!", Toast.LENGTH_SHORT).show();
        } else if (strEndDate.equals("")) {
            Toast.makeText(getActivity(), "Please Enter End Date.!", Toast.LENGTH_SHORT).show();
        } else if (spEndDateLeaveType.getSelectedItem().toString().equals("Select Leave Type")) {
            Toast.makeText(getActivity(), "Please Select  End Leave Type..!", Toast.LENGTH_SHORT).show();
        } else if (strLeaveReason.equals("")) {
            etReason.setError("Please Select Enter Leave Reason..!");
            etReason.requestFocus();
        } else if (cd.isConnectingToInternet()) {
            insertLeaveDetails();
        }

    }


    //Add Leave Details
    public void insertLeaveDetails() {

        // The dialog is shown before the request and dismissed on every path below: response,
        // failure or exception.
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), "Wait while loading..!");
        try {

            // The map keys are the form field names sent in the addLeave request.
            HashMap<String, String> params = new HashMap<>();

            params.put("userId", userId);

            params.put("strFromDate", strFromDate);
            // Read again from the field; it holds the same text onClick just validated into
            // strEndDate.
            params.put("strEndDate", etEndDate.getText().toString().trim());
            params.put("spStartLeaveType", strLeaveType);
            params.put("spEndLeaveType", strEndDateLeaveType);
            // totalLeaveDays is whatever the last leaveDaysCount call stored; String.valueOf turns
            // a null into the text "null".
            params.put("strTotalLeaveDays", String.valueOf(totalLeaveDays));
            params.put("reason", strLeaveReason);


            // enqueue runs the call in the background and reports back through one of the two
            // callbacks below.
            Call<BaseRetroResponse> call = RetrofitClient.getRetrofitAPI().addLeave(params);
            call.enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call1, Response<BaseRetroResponse> response) {
                    try {
                        dialog.dismiss();
                        if (!isAdded()) return; // the user has left the screen
                        // Success needs a non-null body whose status is true; closing the success
                        // dialog pops back to the previous screen.
                        if (response.body() != null && response.body().getStatus()) {
                            ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), view ->
                                    getActivity().getSupportFragmentManager().popBackStack());

                        } else {
                            String strError = "Something Went Wrong..!";
                            // A non-empty message from the server replaces the default error text.
                            if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                strError = response.body().getMessage();
                            }
                            ClassGlobal.showErrorDialog(getActivity(), strError, null);
                        }
                    } catch (Exception e) {
                        // Catches failures while reading the body or showing dialogs and reports a
                        // generic error.
                        e.printStackTrace();
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call1, Throwable t) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    // Network or conversion failures are handed to showResponseError once the
                    // fragment is confirmed to still be attached.
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception e) {
            // Covers failures while building or enqueuing the request, before any callback can
            // run.
            dialog.dismiss();
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
        }

    }
}
