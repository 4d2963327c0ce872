/*
 * Reads the user id saved at login, sets up a RecyclerView whose adapter shares the fragment's
 * leaveList, and, when online, posts that id to getLeaveDetails with a progress dialog up. The
 * response callback refills leaveList in place and notifies the adapter, so rows reflect the last
 * successful answer, and the no-records text is toggled only then. An unsuccessful HTTP response
 * or a failed call leaves the list as it was and shows an error dialog.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.Leave;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in user's leaves from getLeaveDetails, one row each. An empty answer shows the
 * no-records text instead of the list.
 */
public class FragmentLeaveList extends Fragment {

    private View rootView;
    RecyclerView rvLeaves;
    TextView tvNoRecords;
    /**
     * Shared by reference with LeaveAdapter, so it is cleared and refilled, not replaced, for the
     * adapter to see the changes.
     */
    ArrayList<Leave> leaveList = new ArrayList<>();
    LeaveAdapter leaveAdapter;
    ClassConnectionDetector cd;
    String userId;

    public FragmentLeaveList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_leave_list, container, false);
        // Written by FragmentLogin.saveUser; an absent id is sent as an empty string.
        userId = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).getString("user_id", "");
        cd = new ClassConnectionDetector(getActivity());
        init();
        return rootView;
    }

    private void init() {
        rvLeaves = rootView.findViewById(R.id.rvLeaves);
        tvNoRecords = rootView.findViewById(R.id.tvNoRecords);
        leaveAdapter = new LeaveAdapter(leaveList);
        rvLeaves.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLeaves.setAdapter(leaveAdapter);
        // When offline no request is made, as in the other list screens.
        if (cd.isConnectingToInternet())
            getLeaveDetails();
    }

    private void getLeaveDetails() {
        // Both callbacks dismiss the dialog first thing, so it never outlives the request.
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        RetrofitClient.getRetrofitAPI().getLeaveDetails(params).enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseRetroResponse<ArrayList<Leave>>> call, @NonNull Response<BaseRetroResponse<ArrayList<Leave>>> response) {
                dialog.dismiss();
                // A 2xx response with a null body still lands here and shows the no-records text.
                if (response.isSuccessful()) {
                    // Clearing before the status check means a false status also empties rows
                    // shown earlier.
                    leaveList.clear();
                    // A false status, like an empty or missing result, means the user has no leaves.
                    if (response.body() != null && response.body().getStatus() && response.body().getResult() != null)
                        leaveList.addAll(response.body().getResult());
                    leaveAdapter.notifyDataSetChanged();
                    // Toggled only after a successful response. Before that, or when offline, the
                    // text keeps its layout visibility.
                    tvNoRecords.setVisibility(leaveList.isEmpty() ? View.VISIBLE : View.GONE);
                } else
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }

            @Override
            public void onFailure(@NonNull Call<BaseRetroResponse<ArrayList<Leave>>> call, @NonNull Throwable t) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    /**
     * One leave per row: its dates with their leave types, the day count, the reason and, when the
     * server gives one, the status.
     */
    static class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.MyViewHolder> {
        /**
         * The fragment's leaveList itself, so getItemCount follows its clear and addAll.
         */
        private ArrayList<Leave> list;

        LeaveAdapter(ArrayList<Leave> list) {
            this.list = list;
        }

        /**
         * Holds the four text views, looked up once per inflated row.
         */
        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvLeaveDates, tvLeaveDays, tvLeaveReason, tvLeaveStatus;

            MyViewHolder(View itemView) {
                super(itemView);
                tvLeaveDates = itemView.findViewById(R.id.tvLeaveDates);
                tvLeaveDays = itemView.findViewById(R.id.tvLeaveDays);
                tvLeaveReason = itemView.findViewById(R.id.tvLeaveReason);
                tvLeaveStatus = itemView.findViewById(R.id.tvLeaveStatus);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_leave, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Leave leave = list.get(position);
            // Builds "<from> (<start type>) to <end> (<end type>)"; a null field prints as "null"
            // through string concatenation.
            holder.tvLeaveDates.setText(leave.getFldFromDate() + " (" + leave.getFldStartLeaveType() + ") to "
                    + leave.getFldEndDate() + " (" + leave.getFldEndLeaveType() + ")");
            holder.tvLeaveDays.setText("Days: " + leave.getFldTotalLeaveDays());
            holder.tvLeaveReason.setText("Reason: " + leave.getFldReason());
            // The else branch must hide the view because holders are recycled; otherwise a row
            // without a status could show another leave's status.
            if (leave.getFldStatus() != null && !leave.getFldStatus().isEmpty()) {
                holder.tvLeaveStatus.setText("Status: " + leave.getFldStatus());
                holder.tvLeaveStatus.setVisibility(View.VISIBLE);
            } else
                holder.tvLeaveStatus.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
