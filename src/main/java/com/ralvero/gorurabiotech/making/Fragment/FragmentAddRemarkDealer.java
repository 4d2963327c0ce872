/*
 * Runs the dealer remark screen: the user picks a follow-up date and type, types a remark, takes a
 * dealer photo, and can fill optional cheque details in a drop-down, while earlier remarks for the
 * outlet load into a list. Bank names come from a Retrofit call and the remark history from a
 * Volley POST, both started in onCreateView. Submitting goes through a location round trip:
 * refreshLocation registers localBroadcastReceiver, shows a progress dialog with a timeout, asks
 * the shared location helper for updates and arms callSubmitFunction. The next broadcast, either
 * real or sent by the timeout fallback in showDialog, calls submitRemark. submitRemark then posts
 * the form from getInputParams plus the photo, and on success saves the coordinates for the next
 * distance check.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.ralvero.gorurabiotech.model.Bank;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.utils.BatteryUtils;
import com.ralvero.gorurabiotech.utils.CameraUtils;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.DateTimeUtils;
import com.ralvero.gorurabiotech.utils.GPSTracker;
import com.ralvero.gorurabiotech.utils.GetLocationUsingGoogleApi;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.ralvero.gorurabiotech.utils.NetworkUtils;
import com.ralvero.gorurabiotech.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.anthonyfdev.dropdownview.DropDownView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAddRemarkDealer extends Fragment implements DateTimeUtils.SetDateTime, View.OnClickListener {
    private static final String TAG = "FragmentAddRemarkDealer";
    RecyclerView rv_remark;
    /**
     * Rows parsed from the remark_list response, each a map with the keys fld_adm_name,
     * fld_outlet_name, fld_date, fld_time and fld_remark. The adapter is given this same list, not
     * a copy.
     */
    ArrayList<HashMap<String, Object>> MyArrList_Remark;
    private String userId;
    private ProgressDialog dialog;
    private String status;
    LinearLayout ll_logo, ll_back;
    ActHome actHome;
    private String outlet_id;
    /**
     * Last coordinates read by getLocation; they stay 0 until a fix is read, and the timeout
     * fallback broadcasts whatever they hold.
     */
    double latitude, longitude;
    /**
     * Set by showDialog and removed by the receiver, so the fallback only fires when no location
     * broadcast came first.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;
    private FrameLayout xml_add_remark;
    /**
     * Seconds to wait for a location broadcast before falling back, read from preferences with a
     * default of 30.
     */
    int locationTryTimeout;
    private EditText etFollowUpDate, et_remark;
    private Spinner spFollowType;
    private Button btnSubmit;
    private ArrayAdapter<String> adapterFollowUpType;
    ClassConnectionDetector cd;
    private String strRemark;
    /**
     * Armed by refreshLocation; the receiver submits only while it is true and resets it after
     * every broadcast, so one tap gives at most one submit.
     */
    private boolean callSubmitFunction = false;
    private View rootview;
    Utilities utilities;
    GPSTracker gps;
    ImageView ivDealerImg, ivSelectDealerImg;
    DatePickerDialog picker;
    DropDownView dropDownView;
    View collapsedView, expandedView;
    CheckBox checkBox;
    TextView tvDealerName;
    private String dealerName;

    public FragmentAddRemarkDealer() {
        // Required empty public constructor
    }

    /**
     * Empty until the camera screen returns a path; the submit button refuses to continue while it
     * is empty.
     */
    String dealerImagePath = "";

    /**
     * Shared by every selectDate call, so the picker reopens on the date chosen last.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the fragment is created. The result must carry an "imagePath" extra; the whole file
     * is decoded into a bitmap for the preview.
     */
    ActivityResultLauncher<Intent> imagePickerActResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.hasExtra("imagePath")) {
                        dealerImagePath = data.getStringExtra("imagePath");
                        Bitmap bitmap = BitmapFactory.decodeFile(dealerImagePath);
                        ivDealerImg.setImageBitmap(bitmap);
                        ivDealerImg.setVisibility(View.VISIBLE);
                    }
                }
            });

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments read below give the outlet id used by both the history request and the
        // submit form.
        rootview = inflater.inflate(R.layout.xml_add_remark_dealer, container, false);
        if (getActivity() != null)
            if (getActivity() instanceof ActHome) {
                actHome = (ActHome) getActivity();
            }
        utilities = new Utilities(getActivity());
        cd = new ClassConnectionDetector(getActivity());

        Bundle args = this.getArguments();
        if (args != null) {
            outlet_id = args.getString("outlet_id");
            dealerName = args.getString("dealerName", "");
        }

        // Called early so that the shared location helper exists, or gets created, before any
        // submit needs it.
        getLocation();

        SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);
        tvDealerName = rootview.findViewById(R.id.tvDealerName);
        xml_add_remark = rootview.findViewById(R.id.xml_add_remark);
        rv_remark = rootview.findViewById(R.id.rv_remark);
        // Nested scrolling is off so the list scrolls together with its parent instead of on its
        // own.
        rv_remark.setNestedScrollingEnabled(false);
        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        et_remark = rootview.findViewById(R.id.et_remark);
        dropDownView = rootview.findViewById(R.id.dropDownView);

        // Inflate the default header layout
        collapsedView = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_drop_down_header, null, false);
        // Inflate the cheque details layout shown when expanded
        expandedView = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_drop_down_expanded, null, false);

        // The header holds the checkbox and the expanded view holds the cheque fields. Both are
        // inflated without a parent so the drop-down view can own them.
        dropDownView.setHeaderView(collapsedView);
        dropDownView.setExpandedView(expandedView);
        dropDownView.setDropDownListener(new DropDownView.DropDownListener() {
            @Override
            public void onExpandDropDown() {
                // The expanded view spins through one full turn, 0 to 360 degrees, each time the
                // drop-down opens.
                ObjectAnimator.ofFloat(expandedView, View.ROTATION.getName(), 0f, 360f)
                        .start();
            }

            @Override
            public void onCollapseDropDown() {
                ObjectAnimator.ofFloat(collapsedView, View.ROTATION.getName(), -360f, 0f)
                        .start();
            }
        });

        // The cheque fields live in expandedView, not rootview. The spinner must be found before
        // getBankNames, because its callback sets the adapter on it.
        tvChequeDate = expandedView.findViewById(R.id.tvChequeDate);
        etChequeAmt = expandedView.findViewById(R.id.etChequeAmt);
        etBankName = expandedView.findViewById(R.id.etBankName);
        spinnerChequeDepositBank = expandedView.findViewById(R.id.spinnerChequeDepositBank);
        getBankNames();
        etChequeNo = expandedView.findViewById(R.id.etChequeNo);
        etDepositedBankBranch = expandedView.findViewById(R.id.etDepositedBankBranch);
        checkBox = collapsedView.findViewById(R.id.checkBox);
        ivDealerImg = rootview.findViewById(R.id.ivDealerImg);
        ivSelectDealerImg = rootview.findViewById(R.id.ivSelectDealerImg);

        // Both branches do the same thing, so each check or uncheck flips the drop-down between
        // expanded and collapsed whatever its current state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    if (dropDownView.isExpanded()) {
                        // Collapse the drop down if it isn't collapsed
                        dropDownView.collapseDropDown();
                    } else {
                        // Expand the drop down if it is collapsed
                        dropDownView.expandDropDown();
                    }
                } else {
                    if (dropDownView.isExpanded()) {
                        // Collapse the drop down if it isn't collapsed
                        dropDownView.collapseDropDown();
                    } else {
                        // Expand the drop down if it is collapsed
                        dropDownView.expandDropDown();
                    }
                }
            }
        });

        // Tapping anywhere on the header toggles the drop-down the same way the checkbox does.
        collapsedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropDownView.isExpanded()) {
                    // Collapse the drop down if it isn't collapsed
                    dropDownView.collapseDropDown();
                } else {
                    // Expand the drop down if it is collapsed
                    dropDownView.expandDropDown();
                }
            }
        });

        tvChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(tvChequeDate);
            }
        });

        tvDealerName.setText(dealerName);

        MyArrList_Remark = new ArrayList<>();

        // This fragment is passed as the SetDateTime callback, so a picked date comes back through
        // setDate.
        final DateTimeUtils dateTimeUtils = new DateTimeUtils(getActivity(), this);

        // The follow-up date starts as today in dd-MM-yyyy, and the picker also opens on today
        // rather than on the text already in the field.
        etFollowUpDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
        etFollowUpDate.setOnClickListener(view -> dateTimeUtils.getDate("dd-MM-yyyy", DateTimeUtils.getCurrentDate("dd-MM-yyyy"), null));

        // The three follow-up types are taken from FragmentDealerRegistration.FOLLOWUP_TYPE. Their
        // text is sent as followUpType when the form is submitted.
        adapterFollowUpType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1);
        adapterFollowUpType.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Visit);
        adapterFollowUpType.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Phone);
        adapterFollowUpType.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(adapterFollowUpType);

        // Both image views send taps to this fragment's onClick, which acts only on the
        // ivSelectDealerImg id.
        ivDealerImg.setOnClickListener(this);
        ivSelectDealerImg.setOnClickListener(this);

        btnSubmit = rootview.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Sending the done action first lets the editor finish any pending input before
                // the text is read.
                et_remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
                strRemark = et_remark.getText().toString().trim();
                // Checks run in this order: remark text, then photo, then connection. Without a
                // connection the tap does nothing and shows no message.
                if (strRemark.isEmpty()) {
                    et_remark.setError("Please Enter Remark");
                    et_remark.requestFocus();
                } else if (dealerImagePath.isEmpty()) {
                    Toast.makeText(getActivity(), "Please Select Dealer Image", Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        refreshLocation();
                    }
                }
            }
        });

        // The remark history loads only when a connection is present at view creation.
        if (cd.isConnectingToInternet()) {
            get_remark_list();
        }

        return rootview;
    }

    ArrayAdapter<Bank> bankArrayAdapter;

    TextView tvChequeDate;
    private EditText etChequeAmt, etBankName, etChequeNo, etDepositedBankBranch;
    Spinner spinnerChequeDepositBank;

    /**
     * Fills the deposit-bank spinner. A non-cancelable dialog blocks the screen until the callback
     * or a synchronous exception dismisses it.
     */
    private void getBankNames() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();
        try {
            RetrofitClient.getRetrofitAPI().getBankDetails().enqueue(new Callback<BaseRetroResponse<ArrayList<Bank>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Bank>>> call, Response<BaseRetroResponse<ArrayList<Bank>>> response) {
                    pd.dismiss();
                    // A null body or a false status shows the server message if there is one,
                    // otherwise a fixed fallback text.
                    if (response.body() != null && response.body().getStatus()) {
                        ArrayList<Bank> bankArrayList = response.body().getResult();
                        bankArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, bankArrayList);
                        spinnerChequeDepositBank.setAdapter(bankArrayAdapter);
                        bankArrayAdapter.notifyDataSetChanged();
                    } else {
                        String message = "Unable to get bank details";
                        if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty())
                            message = response.body().getMessage();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Bank>>> call, Throwable t) {
                    pd.dismiss();
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the locate-then-submit sequence. The receiver is registered as not exported, so only
     * broadcasts sent from inside the app with ClassGlobal.BROADCAST_NAME reach it.
     */
    private void refreshLocation() {
        try {
            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver,
                    new IntentFilter(ClassGlobal.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialog();
        // These counters are static fields on the helper class, shared across screens, so they are
        // reset here before each new request.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        ActHome.getLocationUsingGoogleApi.requestLocationUpdates();

        // Arming the flag after the request is safe because the receiver runs on the main thread,
        // and this method finishes before any broadcast can be handled.
        callSubmitFunction = true;
    }

    /**
     * Opens a date picker seeded from the shared calendar and writes the chosen date into textView
     * as dd-MM-yyyy. DatePicker months start at 0, just like Calendar.MONTH, so month index 2
     * shows as "03".
     */
    public void selectDate(final TextView textView) {

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                textView.setText(simpleDateFormat.format(calendar.getTime()));

                SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show();
    }

    /**
     * Loads the remark history with a form POST of outlet_id. A new Volley queue is built for each
     * call, and the socket timeout is raised to 60 seconds with the default retry count and
     * backoff.
     */
    private void get_remark_list() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading.. !");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "remark_list",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a parse exception cannot
                        // leave it showing.
                        dialog.dismiss();
                        try {
                            Parse_Remark_List(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("outlet_id", outlet_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Only status "success" with a non-empty data array fills the list and attaches the adapter.
     * An empty array or status "no_records" shows the no-records warning, and any other status
     * shows nothing. A missing key in any row throws, and the catch shows the no-internet message
     * for that case too.
     */
    private void Parse_Remark_List(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            status = obj.getString("status");
            if (status.equals("success")) {
                JSONArray jsonArr = obj.getJSONArray("data");
                if (jsonArr.length() > 0) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonobj = jsonArr.getJSONObject(i);
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("fld_adm_name", jsonobj.getString("fld_adm_name"));
                        hashMap.put("fld_outlet_name", jsonobj.getString("fld_outlet_name"));
                        hashMap.put("fld_date", jsonobj.getString("fld_date"));
                        hashMap.put("fld_time", jsonobj.getString("fld_time"));
                        hashMap.put("fld_remark", jsonobj.getString("fld_remark"));
                        MyArrList_Remark.add(hashMap);
                    }

                    // The adapter and layout manager are attached only after all rows are added,
                    // so the list appears in one step.
                    Remark_List_Adapter adapter = new Remark_List_Adapter(MyArrList_Remark);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(mLayoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                }
            } else if (status.equals("no_records")) {
                ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
            }
        } catch (Exception e) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_alert_no_internet), null);
        }
    }

    /**
     * Makes sure the receiver does not outlive the fragment if no submit finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Can run twice, after a server response and again in onDestroy. Unregistering a receiver that
     * is not registered throws, and the catch absorbs that.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the remark as multipart parts plus the photo under the part name
     * "selfie_capture_image". The coordinates come from the location broadcast that triggered the
     * submit.
     */
    private void submitRemark(double lat, double longitd) {

        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));

        MultipartBody.Part imgBody = ClassGlobal.getMultipartBodyFromImgPath(dealerImagePath, "selfie_capture_image");
        Map<String, RequestBody> partMap = getInputParams(lat, longitd);

        Call<BaseRetroResponse<String>> addRemarkCall = RetrofitClient.getRetrofitAPI().addRemarkDealer(partMap, imgBody);

        addRemarkCall.enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                progressDialog.dismiss();
                Log.i(TAG, "onResponse: " + response);

                // Unregistering on any server response, success or not, stops later location
                // broadcasts from reaching this screen.
                unregisterReceiver();

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().status) {
                        // The id returned by the server is passed on to the background location
                        // and GPS status updates.
                        dailyTranId = response.body().getResult();
                        UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                        UpdateGPSStatus.updateGpsStatus(getActivity());
                        // Runs only after getInputParams has read the location route history and
                        // the server accepted it.
                        utilities.truncateDatabase();

                        SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Saved as floats with commit, so the next getInputParams can measure the
                        // distance from this point.
                        editor.putFloat("lastLatitude", (float) lat);
                        editor.putFloat("lastLongitude", (float) longitd);
                        editor.commit();

                        // Closing the success dialog pops this fragment off the back stack.
                        ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), (v) -> {
                            getActivity().getSupportFragmentManager().popBackStack();
                        });
                        if (getActivity() != null)
                            ClassGlobal.hideKeyboard(getActivity());
                    } else {
                        ClassGlobal.showErrorDialog(getActivity(), response.body().getMessage(), null);
                    }
                } else {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                progressDialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    String dailyTranId;

    /**
     * Receives the app's location broadcast, from a real update or from the timeout fallback. It
     * always cancels the pending fallback; it submits only when callSubmitFunction is armed, and
     * then dismisses the location dialog first. Missing extras read as 0.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            try {
                if (progressRunnable != null && pdCanceller != null)
                    pdCanceller.removeCallbacks(progressRunnable);

                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    double lat = intent.getDoubleExtra("latitude", 0);
                    double longi = intent.getDoubleExtra("longitude", 0);
                    submitRemark(lat, longi);
                }
                callSubmitFunction = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the text parts of the submit form. differenceByAndroid is the distance in meters from
     * the last saved submit location to this one. While no latitude is saved, the stored default
     * of 0 skips the measurement and "0.0" is sent.
     */
    private Map<String, RequestBody> getInputParams(double lat, double longitd) {
        Map<String, RequestBody> partMap = new HashMap<>();

        Location lastLocation = new Location("");
        Location currentLocation = new Location("");
        currentLocation.setLatitude(lat);
        currentLocation.setLongitude(longitd);
        SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        lastLocation.setLatitude(prefs.getFloat("lastLatitude", 0));
        lastLocation.setLongitude(prefs.getFloat("lastLongitude", 0));
        double difference = 0.0;
        if (lastLocation.getLatitude() != 0) {
            difference = lastLocation.distanceTo(currentLocation);
        }

        // The geo address and route history are fetched before the map is filled. Every value is
        // sent as text, including the numbers, which are sent as their String.valueOf forms.
        String locationHistory = utilities.getLocationRouteHistory();
        String geoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);

        partMap.put("locationHistoryString", ClassGlobal.toRequestBody(locationHistory));
        partMap.put("differenceByAndroid", ClassGlobal.toRequestBody(String.valueOf(difference)));
        partMap.put("user_id", ClassGlobal.toRequestBody(userId));
        partMap.put("outlet_id", ClassGlobal.toRequestBody(outlet_id));
        partMap.put("followUpDate", ClassGlobal.toRequestBody(etFollowUpDate.getText().toString()));
        // Reads the spinner's current choice, one of the three follow-up types added in
        // onCreateView.
        partMap.put("followUpType", ClassGlobal.toRequestBody(spFollowType.getSelectedItem().toString()));
        partMap.put("remark", ClassGlobal.toRequestBody(strRemark));

        partMap.put("latitude", ClassGlobal.toRequestBody(String.valueOf(lat)));
        partMap.put("longitude", ClassGlobal.toRequestBody(String.valueOf(longitd)));
        // Network and GPS fixes from the shared tracker on ActHome are sent next to the broadcast
        // coordinates, so the server receives each source on its own.
        partMap.put("networkLatitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getNetworkLatitude())));
        partMap.put("networkLongitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getNetworkLongitude())));
        partMap.put("gpsLatitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getGPSLatitude())));
        partMap.put("gpsLongitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getGPSLongitude())));
        partMap.put("geoAddress", ClassGlobal.toRequestBody(geoAddress));

        partMap.put("strNetworkInfo", ClassGlobal.toRequestBody(NetworkUtils.getNetworkInfo(getActivity())));
        partMap.put("strBatteryInfo", ClassGlobal.toRequestBody(String.valueOf(BatteryUtils.getBatteryPercentage(getActivity()))));

        return partMap;
    }


    @Override
    public void setDate(String date) {
        etFollowUpDate.setText(date);
    }

    @Override
    public void setTime(String time) {

    }

    /**
     * Opens the in-app camera only after CameraUtils confirms permissions. isReturnResult asks it
     * to return the photo path, which arrives in imagePickerActResultLauncher.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSelectDealerImg) {
            if (CameraUtils.checkPermissions(getActivity())) {
                Intent intent = new Intent(getActivity(), ActCamera.class);
                intent.putExtra("isReturnResult", true);
                imagePickerActResultLauncher.launch(intent);
            }
        }
    }

    /**
     * Copies a fix from the shared helper on ActHome when it can give one. Otherwise it replaces
     * that static helper with a new one. A 0 in either coordinate counts as no fix and triggers a
     * second attempt in the same way.
     */
    public void getLocation() {
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        if (latitude == 0 || longitude == 0) {
            if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
    }

    /**
     * Shows the location wait dialog and schedules the fallback. This replaces the dialog field
     * also used by get_remark_list, and that field is the one the receiver dismisses.
     */
    private void showDialog() {
        Context mContext = getActivity();
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // Fall back to the last known location if no broadcast arrives in time
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Created on the calling main thread, so the runnable runs there. With the default timeout
        // of 30 the delay is 30000 ms.
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, (locationTryTimeout * 1000));
    }

    /**
     * Shows the remark rows as employee name, converted date with time, and remark text. It reads
     * the same list the fragment fills.
     */
    static class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {
        ArrayList<HashMap<String, Object>> MyArrList_Remark;

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> myArrList_Remark) {
            this.MyArrList_Remark = myArrList_Remark;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_date, tv_emp_name, tv_remark;

            MyViewHolder(View view) {
                super(view);
                tv_date = view.findViewById(R.id.tv_date);
                tv_emp_name = view.findViewById(R.id.tv_emp_name);
                tv_remark = view.findViewById(R.id.tv_remark);

            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_remark, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            String emp_name = MyArrList_Remark.get(position).get("fld_adm_name").toString();
            String strDate = MyArrList_Remark.get(position).get("fld_date").toString();

            String strTime = MyArrList_Remark.get(position).get("fld_time").toString();

            String strRemark = MyArrList_Remark.get(position).get("fld_remark").toString();

            // The date shows "-" when the value is "0000-00-00" or has fewer than three
            // dash-separated parts. In that case the index error is caught and the default stays.
            String date = "-";

            // Convert yyyy-MM-dd to dd-MM-yyyy
            if (!strDate.equals("0000-00-00")) {
                try {
                    // Reverses the three parts, so a value a-b-c becomes c-b-a, turning yyyy-MM-dd
                    // into dd-MM-yyyy.
                    String temp[] = strDate.split("-");
                    date = temp[2] + "-" + temp[1] + "-" + temp[0];
                } catch (Exception e) {

                }
            }
            holder.tv_emp_name.setText(emp_name);
            holder.tv_date.setText(date + " " + strTime);
            holder.tv_remark.setText(strRemark);

        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return MyArrList_Remark != null ? MyArrList_Remark.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }
}
