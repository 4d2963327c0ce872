/*
 * Loads the crop schedules from the server, shows them in a two-column grid, and opens a chosen
 * crop's schedule. init wires the header image to open or close the drawer held statically by
 * ActHome, and it calls getCrops only when a connection is detected. getCrops keeps its
 * non-cancelable progress dialog in a field, so the callbacks and onDestroyView can all dismiss
 * it. A successful response replaces listCrops and installs a new CropsAdapter over it, and
 * onClick reads the same list to pass the chosen CropSchedule to FragmentCropSchedule.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.adapter.CropsAdapter;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.CropSchedule;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.RetrofitAPI;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCrops extends Fragment implements CropsAdapter.OnCropClickListener {
    private View rootview;
    private RecyclerView recyclerCrops;
    /**
     * This is replaced by the server result in getCrops, and onClick indexes it by adapter
     * position.
     */
    private ArrayList<CropSchedule> listCrops;
    /**
     * The dialog is kept in a field so that onDestroyView can dismiss it if the view goes away
     * mid-request.
     */
    private ProgressDialog dialog;
    private RetrofitAPI retrofitAPI;
    private ClassConnectionDetector cd;
    private CropsAdapter cropsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);
        init();
        return rootview;
    }

    @Override
    public void onDestroyView() {
        // Dismissed with the view too (e.g. the screen turns while the crops load), so the old
        // window's dialog does not leak.
        if (dialog != null) dialog.dismiss();
        super.onDestroyView();
    }

    public void init() {
        final ImageView ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        final TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("CROP SCHEDULE");
        tvHeaderText.setVisibility(View.INVISIBLE);
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on the static drawer in ActHome, so it only works while this
                // fragment is hosted by an ActHome that has set it.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        cd = new ClassConnectionDetector(getActivity());
        listCrops = new ArrayList<>();
        retrofitAPI = RetrofitClient.getRetrofitAPI();
        getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        recyclerCrops = rootview.findViewById(R.id.rv_category);
        recyclerCrops.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerCrops.hasFixedSize();

        if (cd.isConnectingToInternet()) {
            getCrops();
        } else {
            // No retry is scheduled, and a new load happens only when the view is created again.
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void getCrops() {

        // Non-cancelable, so the user waits until onResponse, onFailure or onDestroyView dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // The request is sent with an empty parameter map.
        HashMap<String, String> map = new HashMap<>();
        Call<BaseRetroResponse<ArrayList<CropSchedule>>> listcall = retrofitAPI.getCropsSchedule(map);
        listcall.enqueue(new Callback<BaseRetroResponse<ArrayList<CropSchedule>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<CropSchedule>>> call, Response<BaseRetroResponse<ArrayList<CropSchedule>>> response) {
                // Dismissing here and again in onDestroyView has no extra effect, because
                // dismissing a dialog that is not showing does nothing.
                dialog.dismiss();
                if (!isAdded()) return;
                // Only an exact 200 is handled as success, so any other code, including another
                // 2xx, shows response.message().
                if (response.code() == 200) {
                    BaseRetroResponse<ArrayList<CropSchedule>> baseResponse = response.body();
                    if (baseResponse.getStatus()) {

                        // The result may be null, and the check below covers that along with an
                        // empty list.
                        listCrops = baseResponse.getResult();

                        if (listCrops != null && listCrops.size() > 0) {
                            // Each successful load builds a fresh adapter over the new list, with
                            // this fragment as its click listener.
                            cropsAdapter = new CropsAdapter(getActivity(), listCrops, FragmentCrops.this);
                            recyclerCrops.setAdapter(cropsAdapter);
                            cropsAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A false status shows the server's own message to the user.
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.i("ERROR:", baseResponse.getMessage());
                    }
                } else {
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                    Log.i("ERROR:", response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<CropSchedule>>> call, Throwable t) {
                dialog.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "Internal Server Error, Please Try Again", Toast.LENGTH_SHORT).show();
                // String.valueOf turns a null message into "null", since Log.i throws on a null
                // message.
                Log.i("ERROR:", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onClick(int position) {
        // The position comes from CropsAdapter, which was built on this same listCrops.
        CropSchedule item = listCrops.get(position);
        Bundle bundle = new Bundle();
        // The key "CROP" must match the one FragmentCropSchedule.init reads.
        bundle.putParcelable("CROP", item);
        Fragment fragment = new FragmentCropSchedule();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The schedule fragment is added over this one and put on the back stack, so a back press
        // returns to the grid.
        transaction.add(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
