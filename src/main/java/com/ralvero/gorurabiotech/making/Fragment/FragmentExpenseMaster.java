/*
 * Runs three calls in a chain on creation: checkExpensesExist, then getMonthlyDaLimit, then
 * getExpenseParameters, each started only by a good reply to the one before. So expense is set
 * before the adapter exists, and the adapter exists before totals, photos or submission can work.
 * ExpenseParametersAdapter holds the rows and typed amounts and reports edits through
 * onExpTextChange, which recomputes the total. Bill photos return from ActCamera through the host
 * activity into onActivityResult, keyed by the static mediaPosition. submitExpenses turns rows
 * into JSON entries, checks the DA limit and posts.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.adapter.ExpenseParametersAdapter;
import com.ralvero.gorurabiotech.making.Activity.ActCamera;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.Expense;
import com.ralvero.gorurabiotech.model.ExpenseParameters;
import com.ralvero.gorurabiotech.utils.DateTimeUtils;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The daily expense form for the day of the last punch ("attend_date"). A day already filed
 * (checkExpensesExist) is refused. Otherwise it lists the expense heads of getExpenseParameters,
 * the traveling head (id "1") filled from getMonthlyDaLimit, and posts the amounts with their bill
 * photos through add_expense_details. The DA head (id "2") may not exceed the DA limit.
 */
public class FragmentExpenseMaster extends Fragment implements ExpenseParametersAdapter.OnExpenseEventListener {

    /** The row whose bill photo addMedia is taking; the result comes back to onActivityResult. */
    private static int mediaPosition = -1;
    /**
     * onActivityResult accepts only this code, so addMedia must be called with it for the photo to
     * reach a row.
     */
    public static final int REQUEST_CODE_MEDIA = 1016;

    private View rootView;
    private RecyclerView rvExpenseParameters;
    private TextView tvDaLimit, tvTotalAmount;
    /**
     * Null until getExpenseParameters succeeds; submitExpenses and onActivityResult both check it
     * first.
     */
    private ExpenseParametersAdapter adapter;
    /**
     * Both read once per view; every request carries them through getParams.
     */
    private String userId, expenseDate;
    /**
     * Set by getMonthlyDaLimit; since the adapter is built only after that, code past the adapter
     * checks finds it set.
     */
    private Expense expense;

    public FragmentExpenseMaster() {
        // Required empty public constructor
    }

    /** Takes a bill photo with ActCamera; the host activity hands the result to this fragment. */
    public static void addMedia(int requestCode, Activity activity, int position) {
        // Stored before the camera starts, because the result arrives later with no row position
        // in it.
        mediaPosition = position;
        Intent intent = new Intent(activity, ActCamera.class);
        intent.putExtra("isReturnResult", true);
        // The activity, not this fragment, starts the camera, so the result reaches the activity's
        // onActivityResult first.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_expense_master, container, false);
        // An absent user id is sent as an empty string.
        userId = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).getString("user_id", "");
        // Without a saved "attend_date" the form is for today, in the same dd-MM-yyyy format.
        expenseDate = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE)
                .getString("attend_date", DateTimeUtils.getCurrentDate("dd-MM-yyyy"));

        ((TextView) rootView.findViewById(R.id.tvExpenseDate)).setText(getString(R.string.label_expense_date, expenseDate));
        tvDaLimit = rootView.findViewById(R.id.tvDaLimit);
        tvTotalAmount = rootView.findViewById(R.id.tvTotalAmount);
        rvExpenseParameters = rootView.findViewById(R.id.rvExpenseParameters);
        rvExpenseParameters.setLayoutManager(new LinearLayoutManager(getActivity()));
        Button btnSubmit = rootView.findViewById(R.id.btnSubmit);
        // Pressed before the rows load, submitExpenses returns without doing anything.
        btnSubmit.setOnClickListener(v -> submitExpenses());

        // Starts the load chain; the rest of the form follows from its reply.
        checkExpensesExist();
        return rootView;
    }

    /**
     * A new map each time, so submitExpenses can add its own keys without affecting the other
     * calls.
     */
    private HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("expenseDate", expenseDate);
        return params;
    }

    /** status true means this day is already filed: the user is told and the form closes. */
    private void checkExpensesExist() {
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        RetrofitClient.getRetrofitAPI().checkExpensesExist(getParams()).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                dialog.dismiss();
                // Covers replies that carried no parsed body; the chain stops with an error.
                if (response.body() == null) {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                } else if (response.body().getStatus()) {
                    // Dismissing the warning pops this form off the back stack.
                    ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_expense_already_filed, expenseDate),
                            v -> getActivity().getSupportFragmentManager().popBackStack());
                } else {
                    // Only a day not yet filed goes on to load the limit.
                    getMonthlyDaLimit();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    private void getMonthlyDaLimit() {
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        RetrofitClient.getRetrofitAPI().getMonthlyDaLimit(getParams()).enqueue(new Callback<BaseRetroResponse<Expense>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<Expense>> call, Response<BaseRetroResponse<Expense>> response) {
                dialog.dismiss();
                // All three must hold; otherwise the chain stops and the form stays empty.
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    expense = response.body().getResult();
                    // The limit is shown as String.valueOf of the number, so a limit of 300 reads
                    // "300" if it is an integer type and "300.0" if it is a double.
                    tvDaLimit.setText(getString(R.string.label_da_limit, String.valueOf(expense.getFldDaLimit())));
                    getExpenseParameters();
                } else {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<Expense>> call, Throwable t) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    private void getExpenseParameters() {
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        RetrofitClient.getRetrofitAPI().getExpenseParameters(getParams()).enqueue(new Callback<BaseRetroResponse<ArrayList<ExpenseParameters>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> call, Response<BaseRetroResponse<ArrayList<ExpenseParameters>>> response) {
                dialog.dismiss();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    ArrayList<ExpenseParameters> list = response.body().getResult();
                    // The traveling row shows the server's amount and counts in the total.
                    for (ExpenseParameters parameter : list) {
                        // Equality on the literal also handles a null id; a row with id "1" gets
                        // the server's traveling amount.
                        if ("1".equals(parameter.getFldExpId())) parameter.setAmount(expense.getFldTravelingAmount());
                    }
                    adapter = new ExpenseParametersAdapter(getActivity(), list, FragmentExpenseMaster.this, expense.getFldTravelingAmount());
                    rvExpenseParameters.setAdapter(adapter);
                    // The first total already includes the traveling amount set above.
                    showTotal();
                } else {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> call, Throwable t) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    private double getTotal() {
        double total = 0;
        // Sums every row, including those submitExpenses leaves out for having no positive amount:
        // 120 traveling, 0 DA and 50 food give 170.0.
        for (ExpenseParameters parameter : adapter.getList()) total += parameter.getAmount();
        return total;
    }

    private void showTotal() {
        // Shown through String.valueOf, so 170 appears as "170.0".
        tvTotalAmount.setText(getString(R.string.label_total_amount, String.valueOf(getTotal())));
    }

    @Override
    public void onExpTextChange(int positionUpdate) {
        // The edited position is not used; the whole total is summed again.
        showTotal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each check stops a stray result: another request code, a cancelled capture, a list not
        // yet loaded, or a stale row index outside the list.
        if (requestCode == REQUEST_CODE_MEDIA && resultCode == Activity.RESULT_OK && data != null
                && adapter != null && mediaPosition >= 0 && mediaPosition < adapter.getItemCount()) {
            // The row now holds a file path; submitExpenses reads that file when posting.
            adapter.getList().get(mediaPosition).setFldImageName(data.getStringExtra("imagePath"));
            adapter.notifyItemChanged(mediaPosition);
        }
    }

    /**
     * Reads the whole file into memory; the loop ends when read returns -1 at end of file.
     */
    private static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Posts one entry per head with an amount: its id, the amount and the bill photo as Base64
     * (the call is a plain form post).
     */
    private void submitExpenses() {
        // No rows loaded yet, so there is nothing to submit.
        if (adapter == null) return;
        double daAmount = 0;
        List<Map<String, String>> expenses = new ArrayList<>();
        try {
            for (ExpenseParameters parameter : adapter.getList()) {
                // The DA amount is taken before the skip below, so a DA row of 0 is still checked
                // as 0.
                if ("2".equals(parameter.getFldExpId())) daAmount = parameter.getAmount();
                // Rows with zero or a negative amount are left out of the entries.
                if (parameter.getAmount() <= 0) continue;
                Map<String, String> entry = new HashMap<>();
                entry.put("fld_exp_id", parameter.getFldExpId());
                entry.put("fld_amount", String.valueOf(parameter.getAmount()));
                if (parameter.getFldImageName() != null && !parameter.getFldImageName().isEmpty()) {
                    // NO_WRAP keeps the Base64 on one line, with no line breaks inside the JSON
                    // string.
                    entry.put("fld_image", Base64.encodeToString(readFile(parameter.getFldImageName()), Base64.NO_WRAP));
                }
                expenses.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
            return;
        }
        // Reached when no row has a positive amount.
        if (expenses.isEmpty()) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_enter_expense_amount), null);
            return;
        }
        // The limit itself is allowed: with a limit of 300, a DA of 300 passes and 350 is refused.
        if (daAmount > expense.getFldDaLimit()) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_da_limit_exceeded, String.valueOf(expense.getFldDaLimit())), null);
            return;
        }
        HashMap<String, String> params = getParams();
        // The total comes from getTotal, so it also counts rows that were left out of the entries.
        params.put("totalAmount", String.valueOf(getTotal()));
        // Sent as one JSON array string, e.g. [{"fld_exp_id":"2","fld_amount":"150.0"}], plus
        // "fld_image" on rows with a photo.
        params.put("strExpenses", new Gson().toJson(expenses));

        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        RetrofitClient.getRetrofitAPI().add_expense_details(params).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                dialog.dismiss();
                // Success closes the form once the dialog is dismissed.
                if (response.body() != null && response.body().getStatus()) {
                    ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted),
                            v -> getActivity().getSupportFragmentManager().popBackStack());
                } else {
                    String strError = getString(R.string.msg_something_wrong_exclamation);
                    // The server's own message is shown when it gave a non-empty one; otherwise
                    // the generic text.
                    if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                        strError = response.body().getMessage();
                    }
                    ClassGlobal.showErrorDialog(getActivity(), strError, null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                dialog.dismiss();
                // Network and parsing failures go through the shared handler; the form stays open
                // with its entries.
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }
}
