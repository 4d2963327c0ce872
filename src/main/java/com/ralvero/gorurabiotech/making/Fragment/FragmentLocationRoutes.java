/*
 * Loads the logged-in user's location points into a RecyclerView when online. The user id saved at
 * login goes to getUserWiseLocationDetails, and the callback copies the result's point list into
 * locationList, which the adapter shares. Each response carries one route object, unwrapped
 * through getFldAllLocations, and each row formats one point's time and coordinates. Non-2xx
 * responses and failed calls show error dialogs and keep the earlier rows.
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
import com.ralvero.gorurabiotech.database.location.MyLocation;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.LocationRout;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.DateTimeUtils;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in user's route from getUserWiseLocationDetails, listed point by point (latitude,
 * longitude and time). A route without points shows the no-records text.
 */
public class FragmentLocationRoutes extends Fragment {

    private View rootView;
    RecyclerView rvLocations;
    TextView tvNoRecords;
    /**
     * The same list object as LocationAdapter.list, so updates are made in place and followed by
     * notifyDataSetChanged.
     */
    ArrayList<MyLocation> locationList = new ArrayList<>();
    LocationAdapter locationAdapter;
    ClassConnectionDetector cd;
    String userId;

    public FragmentLocationRoutes() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_location_routes, container, false);
        // Key written by FragmentLogin.saveUser; the value is empty when nothing was saved.
        userId = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).getString("user_id", "");
        cd = new ClassConnectionDetector(getActivity());
        init();
        return rootView;
    }

    private void init() {
        rvLocations = rootView.findViewById(R.id.rvLocations);
        tvNoRecords = rootView.findViewById(R.id.tvNoRecords);
        locationAdapter = new LocationAdapter(locationList);
        rvLocations.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocations.setAdapter(locationAdapter);
        // When offline no request is made, as in the other list screens.
        if (cd.isConnectingToInternet())
            getUserWiseLocationDetails();
    }

    private void getUserWiseLocationDetails() {
        // Shown for the whole request; each callback dismisses it first.
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        RetrofitClient.getRetrofitAPI().getUserWiseLocationDetails(params).enqueue(new Callback<BaseRetroResponse<LocationRout>>() {
            @Override
            public void onResponse(@NonNull Call<BaseRetroResponse<LocationRout>> call, @NonNull Response<BaseRetroResponse<LocationRout>> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    // Cleared even when the body has a false status, so stale points from an
                    // earlier load disappear.
                    locationList.clear();
                    // A false status or a route without points leaves the list empty.
                    if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                        List<MyLocation> points = response.body().getResult().getFldAllLocations();
                        // A route object without a point list is treated like an empty route.
                        if (points != null)
                            locationList.addAll(points);
                    }
                    locationAdapter.notifyDataSetChanged();
                    // Reached only on a 2xx response, so the text does not change while offline or
                    // after an error.
                    tvNoRecords.setVisibility(locationList.isEmpty() ? View.VISIBLE : View.GONE);
                } else
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }

            @Override
            public void onFailure(@NonNull Call<BaseRetroResponse<LocationRout>> call, @NonNull Throwable t) {
                dialog.dismiss();
                // t is passed on to showResponseError; locationList and the no-records text stay
                // as they were.
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    /**
     * One route point per row: its time, then its latitude and longitude.
     */
    static class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.MyViewHolder> {
        /**
         * Holds the fragment's locationList itself rather than a copy, as the constructor stores
         * the reference.
         */
        private ArrayList<MyLocation> list;

        LocationAdapter(ArrayList<MyLocation> list) {
            this.list = list;
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvLocationTime, tvLatLng;

            MyViewHolder(View itemView) {
                super(itemView);
                tvLocationTime = itemView.findViewById(R.id.tvLocationTime);
                tvLatLng = itemView.findViewById(R.id.tvLatLng);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching, because RecyclerView adds the row view itself.
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_location_route, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            MyLocation location = list.get(position);
            // Passes the point's time with the pattern "dd-MM-yyyy hh:mm a", the same
            // day-month-year, 12-hour form the out-punch dialog uses.
            holder.tvLocationTime.setText(DateTimeUtils.getFormattedDatetime("dd-MM-yyyy hh:mm a", location.getTime()));
            // Joined as "<latitude>, <longitude>" in the default string form of whatever the
            // getters return.
            holder.tvLatLng.setText(location.getLatitude() + ", " + location.getLongitude());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
