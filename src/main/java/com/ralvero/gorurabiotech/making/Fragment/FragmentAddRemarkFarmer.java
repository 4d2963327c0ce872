/*
 * Shows a farmer's earlier remarks and lets the user submit a new remark with a photo, a follow-up
 * date and type, and the current position. onCreateView reads the farmer from the arguments and,
 * when online, posts farmer_id with Volley. Parse_Remark_list_farmer turns the JSON rows into maps
 * that Remark_List_Adapter renders. Submitting validates the form, then refreshLocation registers
 * localBroadcastReceiver, shows a waiting dialog, asks the shared location helper on ActHome for
 * updates and raises callSubmitFunction. The first location broadcast, or the fallback one
 * showDialog's timeout hands to utilities.broadcastLocation, reaches the receiver, which calls
 * submitRemark to upload everything as a Retrofit multipart request.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.location.UpdateBackgroundLocation;
import com.ralvero.gorurabiotech.location.UpdateGPSStatus;
import com.ralvero.gorurabiotech.making.Activity.ActCamera;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.utils.BatteryUtils;
import com.ralvero.gorurabiotech.utils.CameraUtils;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.DateTimeUtils;
import com.ralvero.gorurabiotech.utils.GetLocationUsingGoogleApi;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.ralvero.gorurabiotech.utils.NetworkUtils;
import com.ralvero.gorurabiotech.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements DateTimeUtils.SetDateTime so the follow-up date picker can report back through
 * setDate, and View.OnClickListener for the image views.
 */
public class FragmentAddRemarkFarmer extends Fragment implements DateTimeUtils.SetDateTime, View.OnClickListener
{

    private Spinner spFollowType;
    private View rootview;
    /**
     * Raised by refreshLocation and lowered by the receiver after handling one broadcast, so a
     * location broadcast that arrives while no submit is pending only resets the flag.
     */
    private boolean callSubmitFunction = false;

    TextView tvFarmerName;
RecyclerView rv_remark;
/**
 * Rows are only appended, never cleared, so each successful parse adds to whatever the list
 * already holds.
 */
ArrayList<HashMap<String,Object>> MyArrList_Remark;
private String str_remark,farmer_id,farmerName;

private ImageView ivFarmerImg;
    private ImageView ivSelectFarmerImg;

    /**
     * Shared by the list-loading request and the location wait; showDialog replaces it, and both
     * the receiver and the timeout runnable test whether it is still showing.
     */
    private ProgressDialog dialog;
    private String status;

    private LinearLayout llDealerImageView;
    private String userId;
    /**
     * Stays empty until the camera screen returns a path, and the submit button refuses to proceed
     * while it is empty.
     */
    private String farmerImagePath = "";
    private EditText etFollowUpDate;
    private EditText et_remark;
    private Button btnSubmit;
    TextView tvChequeDate;


    /**
     * Created as a field initializer so the launcher is registered before the fragment starts, as
     * the Activity Result API requires; only an OK result carrying an imagePath extra changes
     * anything.
     */
    ActivityResultLauncher<Intent> imagePickerActResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if(result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.hasExtra("imagePath")) {
                        farmerImagePath = data.getStringExtra("imagePath");

                        // BitmapFactory.decodeFile returns null for a file it cannot decode, which
                        // leaves the image view empty while the path is still kept for upload.
                        Bitmap bitmap = BitmapFactory.decodeFile(farmerImagePath);
                        ivFarmerImg.setImageBitmap(bitmap);

                        ivFarmerImg.setVisibility(View.VISIBLE);
                    }
                }
            });

ClassConnectionDetector cd;

    Utilities utilities;
    String dailyTranId;
    /**
     * Seconds to wait for a fresh location before showDialog's runnable falls back to the best
     * known position.
     */
    int locationTryTimeout;
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * Filled by getLocation and read only by the timeout runnable in showDialog; values persist
     * between calls.
     */
    double latitude,longitude;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootview = inflater.inflate(R.layout.xml_add_remark,container,false);
        utilities = new Utilities(getActivity());
        cd=new ClassConnectionDetector(getActivity());

        Bundle args=getArguments();
        if(args!=null)
        {
            farmer_id = args.getString("farmer_id");
            farmerName = args.getString("farmerName","");
        }

        // Besides reading a first position, this creates ActHome.getLocationUsingGoogleApi when it
        // is null, so refreshLocation can later call requestLocationUpdates on it.
        getLocation();

        // The location timeout defaults to 30 seconds when no value is stored.
        SharedPreferences pref = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        userId = pref.getString("user_id","");
        locationTryTimeout = pref.getInt("locationTryTimeout",30);

        tvFarmerName = rootview.findViewById(R.id.tvFarmerName);
        rv_remark = rootview.findViewById(R.id.rv_remark);
        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        et_remark = rootview.findViewById(R.id.et_remark);
        tvChequeDate=rootview.findViewById(R.id.tvChequeDate);
        ivFarmerImg = rootview.findViewById(R.id.ivFarmerImg);
        ivSelectFarmerImg = rootview.findViewById(R.id.ivSelectFarmerImg);

        tvFarmerName.setText(farmerName);

        MyArrList_Remark = new ArrayList<>();
        final DateTimeUtils utils = new DateTimeUtils(getActivity(), this);

        // Defaults to today in the same dd-MM-yyyy pattern the picker uses, so followUpDate always
        // has one format.
        etFollowUpDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
        // The picker always opens on today's date, not on the date already chosen; the pick comes
        // back through setDate.
        etFollowUpDate.setOnClickListener(v -> utils.getDate("dd-MM-yyyy",DateTimeUtils.getCurrentDate("dd-MM-yyyy"),null));

        // The three choices are the FragmentDealerRegistration.FOLLOWUP_TYPE constants, and the
        // chosen text is sent as followUpType.
        ArrayAdapter<String> followTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1);
        followTypeAdapter.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Visit);
        followTypeAdapter.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Phone);
        followTypeAdapter.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(followTypeAdapter);


        btnSubmit = rootview.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Simulates pressing Done on the remark field before its text is read.
                et_remark.onEditorAction(EditorInfo.IME_ACTION_DONE);

                str_remark = et_remark.getText().toString().trim();

                // Checks run in order: remark first, then photo; when offline, the last branch
                // does nothing and shows no message.
                if (str_remark.isEmpty())
                {
                    et_remark.setError("Please Enter Remark");
                    et_remark.requestFocus();
                }
                else if (farmerImagePath.isEmpty())
                {
                    Toast.makeText(getActivity(), "Please Select Farmer Image", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (cd.isConnectingToInternet())
                    {
                        // the remark is submitted once the fresh location is broadcast
                        refreshLocation();
                    }
                }

            }
        });

        // The history is fetched only if the device is online when the view is created; there is
        // no later retry.
        if (cd.isConnectingToInternet()) {
            get_farmer_remark_list();
        }

        // Both image views share this listener, but onClick acts only on ivSelectFarmerImg.
        ivFarmerImg.setOnClickListener(this);
        ivSelectFarmerImg.setOnClickListener(this);

        return rootview;
    }


    /**
     * The receiver is registered before updates are requested so the answering broadcast can reach
     * it; a failed registration is only logged and the wait still starts.
     */
    private void refreshLocation()
    {
        try {
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside this app.
            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver,
                    new IntentFilter(ClassGlobal.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }


        showDialog();

        // Resets the static counters on GetLocationUsingGoogleApi and turns its count check on, so
        // this request starts counting from zero.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        ActHome.getLocationUsingGoogleApi.requestLocationUpdates();

        callSubmitFunction = true;
    }


    /**
     * Sends farmer_id as a form parameter and blocks the screen with a non-cancelable dialog until
     * Volley answers; both outcomes dismiss it.
     */
    private void get_farmer_remark_list()
    {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);//if you want your dialog to be cancelable or not
        dialog.show();

        StringRequest request = new StringRequest(StringRequest.Method.POST, ClassGlobal.Base_Url + "farmer_remark_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                dialog.dismiss();
                try
                {
                    Parse_Remark_list_farmer(response);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(),getString(R.string.msg_error_internal_server),null);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("farmer_id",farmer_id);
                return params;
            }
        };

        // Sixty-second timeout with one retry, using the default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ClassGlobal.getRequestQueue(getActivity()).add(request);

    }

    /**
     * Outcomes: success with rows fills the list; success with an empty array, or status
     * no_records, shows a no-records warning; any other status shows nothing; any JSON error shows
     * the no-internet warning.
     */
    private void Parse_Remark_list_farmer(String response)
    {
        try
        {
            JSONObject obj=new JSONObject(response);
            status = obj.getString("status");
            if (status.equals("success"))
            {
                JSONArray arr = obj.getJSONArray("data");
                if (arr.length() > 0)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        JSONObject o = arr.getJSONObject(i);
                        HashMap<String, Object> HashArr = new HashMap<>();
                        HashArr.put("fld_adm_name",o.getString("fld_adm_name"));
                        HashArr.put("fld_farmer_name",o.getString("fld_farmer_name"));
                        HashArr.put("fld_date",o.getString("fld_date"));
                        HashArr.put("fld_time",o.getString("fld_time"));
                        HashArr.put("fld_remark",o.getString("fld_remark"));

                        MyArrList_Remark.add(HashArr);
                    }

                    // A new adapter is built on every successful parse and given the same list
                    // object the fragment fills.
                    Remark_List_Adapter remark_list = new Remark_List_Adapter(MyArrList_Remark);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(mLayoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(remark_list);
                    remark_list.notifyDataSetChanged();

                }
                else
                    ClassGlobal.showWarningDialog(getActivity(),getString(R.string.msg_no_records_exclamation),null);
            }
            else if (status.equals("no_records"))
            {
                ClassGlobal.showWarningDialog(getActivity(),getString(R.string.msg_no_records_exclamation),null);
            }

        } catch (Exception e)
        {
            ClassGlobal.showWarningDialog(getActivity(),getString(R.string.msg_alert_no_internet),null);
        }

    }

    /**
     * Rows are maps with string values under the fld_* keys filled by Parse_Remark_list_farmer.
     */
    static class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {

        /**
         * The same list object the fragment passes in; the constructor does not copy it.
         */
        ArrayList<HashMap<String, Object>> MyArrList_Remark;

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> MyArrList_Remark) {
            this.MyArrList_Remark = MyArrList_Remark;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_remark, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

            // All four keys are put by Parse_Remark_list_farmer, so these lookups find values; a
            // row built elsewhere without them would throw on toString.
            String emp_name = MyArrList_Remark.get(position).get("fld_adm_name").toString();
            String date = MyArrList_Remark.get(position).get("fld_date").toString();
            String time = MyArrList_Remark.get(position).get("fld_time").toString();
            String remark = MyArrList_Remark.get(position).get("fld_remark").toString();

            // convert yyyy-MM-dd to dd-MM-yyyy
            boolean checkDate = date.equals("0000-00-00");
            // Stays "-" for the all-zero date, and also when the value has fewer than three
            // dash-separated parts, because the index error is caught and ignored.
            String remarkDate="-";
            if(!checkDate) {
                try {
                    String[] arrDate = date.split("-");
                    remarkDate = arrDate[2] + "-" + arrDate[1] + "-" + arrDate[0];
                } catch (Exception e) {
                }
            }

            holder.tv_emp_name.setText(emp_name);
            // Date and time share one text view, joined by a single space.
            holder.tv_date.setText(String.format("%s %s", remarkDate, time));
            holder.tv_remark.setText(remark);

        }

        @Override
        public int getItemCount()
        {
            return MyArrList_Remark != null ? MyArrList_Remark.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Giving every position its own view type means RecyclerView never reuses a holder for
            // a different position.
            return position;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_emp_name,tv_date,tv_remark;


            MyViewHolder(View convertView) {
                super(convertView);
                tv_date = convertView.findViewById(R.id.tv_date);
                tv_emp_name = convertView.findViewById(R.id.tv_emp_name);
                tv_remark = convertView.findViewById(R.id.tv_remark);


            }

        }


    }

    /**
     * Cancelling the pending timeout first means a real location that arrives in time stops the
     * fallback broadcast from firing as well.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                if (callSubmitFunction) {

                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // Missing extras read as 0.0 and are submitted as such.
                    double lat = intent.getDoubleExtra("latitude", 0.0);
                    double lng = intent.getDoubleExtra("longitude", 0.0);

                    submitRemark(lat, lng);
                    // Cleared after submitRemark returns, which only queues the request, so later
                    // broadcasts cannot start a second upload.
                    callSubmitFunction = false;
                }
                else
                    callSubmitFunction = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which unregisterReceiver catches; the same applies if no activity is attached.
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The coordinates come from the location broadcast, the form values from the views, and the
     * photo from farmerImagePath.
     */
    private void submitRemark(final double lat, final double lng) {

        final android.app.ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));

        Map<String, RequestBody> params = getInputParams(lat, lng);
        // The photo travels in the multipart part named selfie_capture_image, beside the text
        // parts from getInputParams.
        MultipartBody.Part farmerImg = ClassGlobal.getMultipartBodyFromImgPath(farmerImagePath, "selfie_capture_image");

        RetrofitClient.getRetrofitAPI().addRemarkFarmer(params, farmerImg).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, retrofit2.Response<BaseRetroResponse<String>> response) {
                progressDialog.dismiss();
                // The user has left the screen: there is nothing to show the answer on.
                if (!isAdded()) return;
                // A transport-level success still needs status true in the body; otherwise the
                // server's own message is shown.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().status) {
                        // The returned result becomes dailyTranId, which is passed on to
                        // UpdateBackgroundLocation.
                        dailyTranId = response.body().getResult();

                        UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                        UpdateGPSStatus.updateGpsStatus(getActivity());
                        // Runs only after the server accepts a request that carried
                        // utilities.getLocationRouteHistory in locationHistoryString.
                        utilities.truncateDatabase();

                        SharedPreferences pref = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // This position becomes lastLocation in the next getInputParams call;
                        // commit writes synchronously before the dialog appears.
                        editor.putFloat("lastLatitude", (float) lat);
                        editor.putFloat("lastLongitude", (float) lng);
                        editor.commit();

                        // Closing the success dialog pops this fragment off the back stack.
                        ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), v ->
                                getActivity().getSupportFragmentManager().popBackStack());

                        if (getActivity() != null)
                            ClassGlobal.hideKeyboard(getActivity());

                    } else
                        ClassGlobal.showErrorDialog(getActivity(), response.body().getMessage(), null);
                } else
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);

            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                progressDialog.dismiss();
                // Same guard as onResponse, applied before any dialog is built on a detached
                // fragment.
                if (!isAdded()) return;
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    /**
     * lastLocation holds the previously accepted position read from preferences, and
     * currentLocation holds the current one.
     */
    private Map<String, RequestBody> getInputParams(final double lat, final double lng) {
        // Every value is wrapped by ClassGlobal.toRequestBody as a separate multipart text part.
        Map<String, RequestBody> params = new HashMap<>();

        Location lastLocation = new Location("");
        Location currentLocation = new Location("");
        currentLocation.setLatitude(lat);
        currentLocation.setLongitude(lng);

        SharedPreferences pref = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        lastLocation.setLatitude(pref.getFloat("lastLatitude", 0f));
        lastLocation.setLongitude(pref.getFloat("lastLongitude", 0f));

        double differenceBetweenNewLastLocation = 0.0;

        // Only the stored latitude is tested, so on the first submission, with nothing stored,
        // differenceByAndroid is sent as 0.0; otherwise it is the Location.distanceTo result in
        // metres, for example a stored point about 1 km away gives roughly 1000.0.
        if (lastLocation.getLatitude() != 0.0)
            differenceBetweenNewLastLocation = lastLocation.distanceTo(currentLocation);

        String locationRouteHistory = utilities.getLocationRouteHistory();
        String geoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, lng);

        params.put("locationHistoryString", ClassGlobal.toRequestBody(locationRouteHistory));
        params.put("differenceByAndroid", ClassGlobal.toRequestBody(String.valueOf(differenceBetweenNewLastLocation)));

        params.put("user_id", ClassGlobal.toRequestBody(userId));
        params.put("farmer_id", ClassGlobal.toRequestBody(farmer_id));
        params.put("followUpDate", ClassGlobal.toRequestBody(etFollowUpDate.getText().toString()));
        // The spinner always holds three items and starts on the first, so a selection always
        // exists.
        params.put("followUpType", ClassGlobal.toRequestBody(spFollowType.getSelectedItem().toString()));
        params.put("remark", ClassGlobal.toRequestBody(str_remark));
        params.put("latitude", ClassGlobal.toRequestBody(String.valueOf(lat)));
        params.put("longitude", ClassGlobal.toRequestBody(String.valueOf(lng)));
        // Raw network and GPS readings from ActHome.gpsTracker are sent alongside the broadcast
        // coordinates, which may differ from them.
        params.put("networkLatitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getNetworkLatitude())));
        params.put("networkLongitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getNetworkLongitude())));
        params.put("gpsLatitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getGPSLatitude())));
        params.put("gpsLongitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getGPSLongitude())));
        params.put("geoAddress", ClassGlobal.toRequestBody(geoAddress));
        params.put("strNetworkInfo", ClassGlobal.toRequestBody(NetworkUtils.getNetworkInfo(getActivity())));
        // Battery level goes out as the string form of BatteryUtils.getBatteryPercentage.
        params.put("strBatteryInfo", ClassGlobal.toRequestBody(String.valueOf(BatteryUtils.getBatteryPercentage(getActivity()))));

        return params;
    }

    @Override
    public void setDate(String date) {
        etFollowUpDate.setText(date);
    }

    @Override
    public void setTime(String time) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSelectFarmerImg) {
            // The camera opens only when CameraUtils.checkPermissions returns true; otherwise the
            // tap does nothing here.
            if (CameraUtils.checkPermissions(getActivity())) {

                Intent intent = new Intent(getActivity(), ActCamera.class);
                // The launcher's callback expects the result to carry an imagePath extra.
                intent.putExtra("isReturnResult", true);
                imagePickerActResultLauncher.launch(intent);
            }
        }
    }

    /**
     * Tries the shared Google location helper twice, recreating it when it has no fix, then falls
     * back to the currentLatitude and currentLongitude strings in preferences; a zero in either
     * coordinate counts as missing, so latitude 0 with longitude 5 goes to the fallback.
     */
    public void getLocation() {

        if (ActHome.getLocationUsingGoogleApi != null
                && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();

        } else {
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        // If the first attempt failed but earlier calls left non-zero values, those older values
        // are kept and no further source is tried.
        if (latitude == 0 || longitude == 0) {
            if (ActHome.getLocationUsingGoogleApi != null
                    && ActHome.getLocationUsingGoogleApi.canGetLocation()
                    && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

        // fall back to the last stored location
        if (latitude == 0 || longitude == 0) {
            SharedPreferences shared = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);

            String currentLatitude = shared.getString("currentLatitude", "0");
            String currentLongitude = shared.getString("currentLongitude", "0");
            // A blank stored string becomes 0.0; a non-numeric one throws NumberFormatException,
            // which the timeout runnable catches but onCreateView does not.
            latitude = currentLatitude.trim().length() > 0 ? Double.parseDouble(currentLatitude) : 0.0;
            longitude = currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0.0;

        }

    }

    /**
     * Replaces the shared dialog; the Handler created here posts to the current thread's looper,
     * and with the default timeout of 30 the runnable runs after 30000 ms.
     */
    private void showDialog() {
        final Context mContext = getActivity();

        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);//if you want your dialog to be cancelable or not
        dialog.show();


        // on timeout, broadcast the best known location instead
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The fallback fires only while the dialog is still up; the receiver dismisses
                    // it and removes this runnable when a real location arrives first.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();

                        // Refreshes latitude and longitude through the same fallback chain before
                        // handing them to utilities.broadcastLocation.
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);

    }
}
