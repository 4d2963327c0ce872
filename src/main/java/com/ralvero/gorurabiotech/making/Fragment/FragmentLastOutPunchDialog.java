/*
 * Shows a non-cancelable dialog built from the serialized daily transaction in its arguments, with
 * the In punch time and, when present, the opening km. Tapping the out-time field opens a time
 * picker that accepts only a time after the In punch and not later than now, and stores it in
 * outPunchTime. Submit then checks that time and, when asked, the closing km, and hands the values
 * to a new ActHome as intent extras before closing the dialog and its activity. The km field's
 * visibility, set once from hasOpeningKm, is what later decides whether km is checked and sent.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.model.ModelDailyTrans;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The forced Out punch of an open In punch ("dailyTransaction") from an earlier day. It asks the
 * closing km (only when the In punch had an opening km), the out time on the In punch's day and a
 * remark, then restarts ActHome with isForceOutPunch, which sends the back-dated Out punch.
 */
public class FragmentLastOutPunchDialog extends DialogFragment {

    /**
     * Read from the arguments. A null value makes the picker show an error and hides the km field.
     */
    private ModelDailyTrans dailyTransaction;
    /**
     * inPunchTime is fixed at creation. outPunchTime stays null until a picked time passes the
     * checks in selectOutTime.
     */
    private Date inPunchTime, outPunchTime;
    private EditText etClosingKm, etOutTime, etRemark;
    private TextInputLayout textInputLayoutClosingKm;

    public FragmentLastOutPunchDialog() {
        // Required empty public constructor
    }

    /**
     * Expects args holding the "dailyTransaction" Serializable that onCreateView reads; the tag is
     * the class's simple name.
     */
    public static void showAsDialog(FragmentManager fragmentManager, Bundle args) {
        FragmentLastOutPunchDialog dialog = new FragmentLastOutPunchDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, FragmentLastOutPunchDialog.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_last_out_punch_dialog, container, false);
        // Back presses and outside taps don't close it, so it ends only through Cancel or a valid
        // submit.
        setCancelable(false);
        dailyTransaction = (ModelDailyTrans) getArguments().getSerializable("dailyTransaction");
        inPunchTime = dailyTransaction == null ? null : dailyTransaction.getInDateTime();
        TextView tvInPunchDetails = rootView.findViewById(R.id.tvInPunchDetails);
        textInputLayoutClosingKm = rootView.findViewById(R.id.textInputLayoutClosingKm);
        etClosingKm = rootView.findViewById(R.id.etClosingKm);
        etOutTime = rootView.findViewById(R.id.etOutTime);
        etRemark = rootView.findViewById(R.id.etRemark);
        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        Button btnSubmit = rootView.findViewById(R.id.btnSubmit);

        String details = "";
        // With no In time the details text starts empty, and the km line, if any, then begins with
        // a line break.
        if (inPunchTime != null) {
            details = "In Punch: " + new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(inPunchTime);
        }
        if (hasOpeningKm()) {
            details += "\nOpening Km: " + dailyTransaction.getFld_opening_km();
        } else {
            // Hiding this layout is what makes submit skip the km checks and send an empty km.
            textInputLayoutClosingKm.setVisibility(View.GONE);
        }
        tvInPunchDetails.setText(details);

        etOutTime.setOnClickListener(v -> selectOutTime());
        btnCancel.setOnClickListener(v -> dismiss());
        btnSubmit.setOnClickListener(v -> submit());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs once the dialog window exists, so the width can be stretched to the screen
        // here; the height wraps the content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private boolean hasOpeningKm() {
        String openingKm = dailyTransaction == null ? null : dailyTransaction.getFld_opening_km();
        // Null, blank and "0" (after trimming, so " 0 " too) count as no opening km; "00" or "0.0"
        // still count as having one.
        return openingKm != null && !openingKm.trim().isEmpty() && !openingKm.trim().equals("0");
    }

    /**
     * The time is picked on the In punch's day; it must fall after the In punch and not in the
     * future.
     */
    private void selectOutTime() {
        if (inPunchTime == null) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Starting from the last accepted out time, or else the In time, keeps the In punch's
        // date, since the picker changes only the hour and minute.
        calendar.setTime(outPunchTime != null ? outPunchTime : inPunchTime);
        new TimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            Date time = calendar.getTime();
            // Example: with In at 09:30, a pick of 08:00 gives 08:00 the same day, which is not
            // after the In time, so it is rejected. A pick of exactly 09:30 is rejected too, and
            // so is one later than now.
            if (!time.after(inPunchTime) || time.after(new Date())) {
                // Clearing outPunchTime makes submit demand a new pick instead of keeping an
                // earlier valid one.
                outPunchTime = null;
                etOutTime.setText("");
                ClassGlobal.showEditTextError(etOutTime, getString(R.string.msg_out_time_before_in_time));
            } else {
                outPunchTime = time;
                ClassGlobal.removeEditTextError(etOutTime);
                etOutTime.setText(new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(time));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    private void submit() {
        String strClosingKm = etClosingKm.getText().toString().trim();
        // This visibility reflects hasOpeningKm, decided once in onCreateView.
        boolean askKm = textInputLayoutClosingKm.getVisibility() == View.VISIBLE;
        // Checks run in order: out time, then an empty km, then a km below the opening km. Only
        // the first failure is shown.
        if (outPunchTime == null) {
            ClassGlobal.showEditTextError(etOutTime, getString(R.string.msg_select_out_time));
        } else if (askKm && strClosingKm.isEmpty()) {
            etClosingKm.requestFocus();
            ClassGlobal.showEditTextError(etClosingKm, getString(R.string.msg_enter_closing_km));
        } else if (askKm && isLessThanOpeningKm(strClosingKm)) {
            etClosingKm.requestFocus();
            ClassGlobal.showEditTextError(etClosingKm, getString(R.string.msg_closing_km_less));
        } else {
            Intent intent = new Intent(getActivity(), ActHome.class);
            intent.putExtra("isForceOutPunch", true);
            intent.putExtra("lastOutPunchTime", outPunchTime);
            // Without the km field an empty string is sent, whatever the field holds.
            intent.putExtra("strInOutKm", askKm ? strClosingKm : "");
            intent.putExtra("strPunchRemark", etRemark.getText().toString().trim());
            startActivity(intent);
            dismiss();
            getActivity().finish();
        }
    }

    /**
     * A closing km that is not a number counts as less; an opening km that is not a number
     * counts as 0.
     */
    private boolean isLessThanOpeningKm(String strClosingKm) {
        double openingKm = 0, closingKm = -1;
        try {
            closingKm = Double.parseDouble(strClosingKm);
            openingKm = Double.parseDouble(dailyTransaction.getFld_opening_km().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Example: closing "120" and opening "100.5" give 120 < 100.5, which is false, so the km
        // passes. Closing "abc" keeps -1 against 0 and fails.
        return closingKm < openingKm;
    }
}
