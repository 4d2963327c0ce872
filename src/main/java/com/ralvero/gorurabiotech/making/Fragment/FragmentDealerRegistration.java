/*
 * Registers a new dealer, or edits an existing one, through a form whose state, district and
 * taluka spinners cascade from server lookups. Passing an OutletDetails parcel with is_update
 * "yes" switches to update mode: the form is prefilled, the extra new-dealer controls are hidden,
 * and each spinner level is preselected by stored id as its list loads. In create mode a
 * MyLocationHelper fix prefills the address and preselects state and district by place name, and
 * the submit needs a coordinate, so a submit pressed before the first fix is parked in a flag and
 * runs when the fix arrives. New dealers go out as a multipart Retrofit upload with a camera
 * image, device location and telemetry; edits go out as a Volley form post. Both mobile fields are
 * checked against the server as they are typed, and the error left on a field also blocks
 * submission.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.location.UpdateBackgroundLocation;
import com.ralvero.gorurabiotech.location.UpdateGPSStatus;
import com.ralvero.gorurabiotech.making.Activity.ActCamera;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.ModelSpinnerDistrict;
import com.ralvero.gorurabiotech.model.ModelSpinnerState;
import com.ralvero.gorurabiotech.model.ModelSpinnerTaluka;
import com.ralvero.gorurabiotech.model.OutletDetails;
import com.ralvero.gorurabiotech.utils.BatteryUtils;
import com.ralvero.gorurabiotech.utils.CameraUtils;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.DateTimeUtils;
import com.ralvero.gorurabiotech.utils.MyLocationHelper;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.ralvero.gorurabiotech.utils.NetworkUtils;
import com.ralvero.gorurabiotech.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Lets text built from strings and variables go to setText without the lint warning about i18n.
 */
@SuppressLint("SetTextI18n")
public class FragmentDealerRegistration extends Fragment implements DateTimeUtils.SetDateTime, View.OnClickListener {

    /**
     * Log tag, 23 characters long, within the tag length limit that older Android versions
     * enforce.
     */
    private static final String TAG = "FragmentDealerRegistrat";
    /**
     * Set when submit is pressed before any location fix exists; the location listener then calls
     * addDealer with the next fix and clears it, so the request is sent once.
     */
    private boolean callSubmitFunction = false;
    Spinner spinner_dist_name, spinner_taluka_name, spinner_state_name;
    EditText et_outlet_name, et_contact_person, et_address, et_mobile_no, et_email, et_mobile_no2, et_remark, etGstNo, etDealerCode, etContactPersonName;
    EditText etFollowUpDate;
    Button btnSubmit;
    /**
     * Holds the three FOLLOWUP_TYPE values; the selected string is sent as followUpType for new
     * dealers.
     */
    private ArrayAdapter<String> arrayAdapterFollowUp;
    private ArrayAdapter<ModelSpinnerDistrict> arrayadapter_district;
    private ArrayAdapter<ModelSpinnerState> arrayadapter_state;
    /**
     * Backing list of the district adapter; ArrayAdapter keeps a reference to this list, so the
     * code clears and refills it in place instead of replacing it, then notifies the adapter.
     */
    private ArrayList<ModelSpinnerDistrict> districtList = new ArrayList<>();

    private ArrayAdapter<ModelSpinnerTaluka> arrayadapter_taluka;
    /**
     * Backing list of the taluka adapter, refilled from the selected district's own taluka list
     * each time a district is picked.
     */
    private ArrayList<ModelSpinnerTaluka> talukaList = new ArrayList<>();
    View rootview;
    ClassConnectionDetector cd;
    /**
     * Record passed in the arguments when an existing dealer is opened; its values are copied into
     * the fld_ fields below.
     */
    OutletDetails outletDetails;

    String user_name;
    /**
     * Trimmed form values captured on submit and read later by the request builders, which run
     * after the click handler has returned.
     */
    String str_outlet_name = "", str_contact_person = "", str_mobile_no = "", str_gst_no = "", str_mobile_no2 = "", str_address = "", districtId = "", talukaId = "", str_remark = " ", str_email = "";
    String fld_outlet_id = "", fld_company_details = "", fld_turn_over = "", fld_established_year = "", fld_firm_type = "", fld_accountant_name = "", fld_accountant_email = "";
    String fld_outlet_name = "";
    String fld_outlet_person = "", fld_outletper_mobile = "", fld_gst_no = "";
    /**
     * Stored location ids and coordinates of the dealer being edited; the ids drive the
     * preselection of the state, district and taluka spinners in update mode.
     */
    String fld_outlet_address = "", fld_outlet_district = "", fld_outlet_taluka = "", fld_outlet_city = "", fld_remark = "", fld_latitude = "", fld_longitude = "";
    String is_update = "", fld_name = "", fld_dist_name = "", fld_outlet_state = "", fld_outlet_mobile = "", fld_outletper_email = "",
            fld_code = "", fld_dob = "", fld_anniversary_date = "";
    /**
     * True only when the arguments carry is_update "yes"; it chooses the update endpoint, drops
     * the remark and image checks and hides the new-dealer controls.
     */
    boolean isUpdate = false;
    /**
     * Stays "0" when the shared preferences do not mark a logged-in user; sent as user_id in every
     * request.
     */
    String user_id = "0";
    LinearLayout llFollowupType;
    Spinner spFollowType;
    Spinner spDealerType;
    Utilities utilities;
    int locationTryTimeout;
    TableRow tbFollowUpType, tbFollowUpDate, trDealerType;
    LinearLayout llDealerType;
    /**
     * Email check used only when the field is not empty: a local part of letters, digits,
     * underscore, hyphen or plus with optional dot-separated parts, an @, domain labels, and a
     * final label of at least two letters.
     */
    private final String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * stateId starts as the stored state in update mode and then follows the state spinner;
     * stateByGps and distByGps hold the geocoder's admin and sub-admin area names, matched later
     * against the spinner names without regard to case.
     */
    private String stateId = "", stateByGps, distByGps;
    /**
     * Shown while the matching mobile field is being checked against the server.
     */
    private ProgressBar pbMobileNo, pbMobileNo2;
    /**
     * Transaction id returned by a successful new-dealer submit and handed to the background
     * location update.
     */
    String dailyTranId = "0";
    /**
     * Latest fix from the location listener; null until the first update arrives, which is what
     * makes submit defer itself.
     */
    private Location location;
    private LinearLayout llDealerImageView, llLocationProgress;
    /**
     * Path of the captured dealer image; an empty string means no image, which blocks a new-dealer
     * submit.
     */
    private String dealerImagePath = "";
    private ImageView ivDealerImg, ivSelectDealerImg;

    /**
     * Follow-up types offered in spFollowType, in this order.
     */
    public static class FOLLOWUP_TYPE {
        public static String Visit = "Visit";
        public static String Phone = "Phone";
        public static String Mail = "Mail";
    }

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment reaches the CREATED state; it receives the result of ActCamera started
     * from onClick.
     */
    ActivityResultLauncher<Intent> imagePickerActResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Cancelled captures, or results without an imagePath extra, leave the previous
                // image and path untouched.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.hasExtra("imagePath")) {
                        dealerImagePath = data.getStringExtra("imagePath");
                        // Decodes the saved file at full size for the preview; the same path is
                        // later uploaded as the selfie_capture_image part.
                        Bitmap imageBitmap = BitmapFactory.decodeFile(dealerImagePath);
                        ivDealerImg.setImageBitmap(imageBitmap);
                        ivDealerImg.setVisibility(View.VISIBLE);
                    }
                }
            }
    );

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the whole form; the fields and lists it fills are shared with the listeners,
        // watchers and network callbacks below.
        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);
        cd = new ClassConnectionDetector(getActivity());
        getActivity().setTitle("DEALER REGISTRATION");

        Bundle bundle = this.getArguments();
        SharedPreferences preferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        boolean is_login = preferences.getBoolean("is_login", false);
        // Read from preferences with a default of 30 when the key is absent.
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());

        // user_id keeps its "0" default when no logged-in user is stored.
        if (is_login) {
            user_id = preferences.getString("user_id", "");
            user_name = preferences.getString("user_name", "");
        }
        llLocationProgress = rootview.findViewById(R.id.llLocationProgress);
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        pbMobileNo = rootview.findViewById(R.id.pbMobileNo);
        pbMobileNo2 = rootview.findViewById(R.id.pbMobileNo2);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        etGstNo = rootview.findViewById(R.id.etGstNo);
        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);
        etDealerCode = rootview.findViewById(R.id.etDealerCode);
        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        spDealerType = rootview.findViewById(R.id.spDealerType);
        llDealerType = rootview.findViewById(R.id.llDealerType);
        trDealerType = rootview.findViewById(R.id.trDealerType);

        llDealerImageView = rootview.findViewById(R.id.llDealerImageView);
        ivDealerImg = rootview.findViewById(R.id.ivDealerImg);
        ivSelectDealerImg = rootview.findViewById(R.id.ivSelectDealerImg);
        // Needs spDealerType, so it runs only after that view has been looked up.
        fillDealerTypes();
        final DateTimeUtils utils = new DateTimeUtils(getActivity(), this);
        String currentDate = DateTimeUtils.getCurrentDate("dd-MM-yyyy");
        // The follow-up date starts as today in dd-MM-yyyy; tapping the field opens a picker that
        // writes back through setDate.
        etFollowUpDate.setText(currentDate);
        etFollowUpDate.setOnClickListener(v -> utils.getDate("dd-MM-yyyy", DateTimeUtils.getCurrentDate("dd-MM-yyyy"), null));

        etContactPersonName = rootview.findViewById(R.id.etContactPersonName);

        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, districtList);
        // stateList is a field initializer, so it exists here even though it is declared further
        // down the class.
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, stateList);

        // Each district carries its own taluka list; the district placeholder gets a list holding
        // only the taluka placeholder, so choosing it shows "Select Taluka *".
        ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();
        placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));

        // The adapters already wrap these lists, so putting an id "0" placeholder at index 0 is
        // what the spinners show first; submit rejects any level still on id "0".
        districtList.clear();
        districtList.add(new ModelSpinnerDistrict("0", "Select District *", placeholderTalukaList));
        stateList.clear();
        stateList.add(new ModelSpinnerState("0", "Select State *"));
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, this.talukaList);
        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        arrayAdapterFollowUp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown, R.id.text1, new ArrayList<String>());
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Visit);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Phone);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(arrayAdapterFollowUp);
        // Without arguments, or without an outletDetails parcel, the fragment stays in create
        // mode.
        if (bundle != null) {
            outletDetails = bundle.getParcelable("outletDetails");
            if (outletDetails != null) {
                // Each stored value becomes "" when it is null or empty, so later equals calls and
                // setText calls never see null.
                fld_outlet_id = (outletDetails.getFldOutletId() != null && !outletDetails.getFldOutletId().isEmpty()) ? outletDetails.getFldOutletId() : "";
                fld_outlet_name = (outletDetails.getFldOutletName() != null && !outletDetails.getFldOutletName().isEmpty()) ? outletDetails.getFldOutletName() : "";
                fld_outlet_person = (outletDetails.getFldOutletPerson() != null && !outletDetails.getFldOutletPerson().isEmpty()) ? outletDetails.getFldOutletPerson() : "";
                fld_outletper_mobile = (outletDetails.getFldOutletperMobile() != null && !outletDetails.getFldOutletperMobile().isEmpty()) ? outletDetails.getFldOutletperMobile() : "";
                fld_outlet_mobile = (outletDetails.getFldOutletMobile() != null && !outletDetails.getFldOutletMobile().isEmpty()) ? outletDetails.getFldOutletMobile() : "";
                fld_outletper_email = (outletDetails.getFldOutletperEmail() != null && !outletDetails.getFldOutletperEmail().isEmpty()) ? outletDetails.getFldOutletperEmail() : "";
                fld_gst_no = (outletDetails.getFldGstNo() != null && !outletDetails.getFldGstNo().isEmpty()) ? outletDetails.getFldGstNo() : "";

                fld_outlet_address = (outletDetails.getFldOutletAddress() != null && !outletDetails.getFldOutletAddress().isEmpty()) ? outletDetails.getFldOutletAddress() : "";
                fld_outlet_state = (outletDetails.getFldOutletState() != null && !outletDetails.getFldOutletState().isEmpty()) ? outletDetails.getFldOutletState() : "";
                // The ids are seeded from the stored record so the update request carries them
                // even if a spinner listener has not fired yet.
                stateId = fld_outlet_state;
                fld_outlet_district = (outletDetails.getFldOutletDistrict() != null && !outletDetails.getFldOutletDistrict().isEmpty()) ? outletDetails.getFldOutletDistrict() : "";
                districtId = fld_outlet_district;
                fld_outlet_taluka = (outletDetails.getFldOutletTaluka() != null && !outletDetails.getFldOutletTaluka().isEmpty()) ? outletDetails.getFldOutletTaluka() : "";
                talukaId = fld_outlet_taluka;
                fld_latitude = (outletDetails.getFldLatitude() != null && !outletDetails.getFldLatitude().isEmpty()) ? outletDetails.getFldLatitude() : "";
                fld_longitude = (outletDetails.getFldLongitude() != null && !outletDetails.getFldLongitude().isEmpty()) ? outletDetails.getFldLongitude() : "";
                fld_code = (outletDetails.getFld_code() != null && !outletDetails.getFld_code().isEmpty()) ? outletDetails.getFld_code() : "";
                fld_remark = (outletDetails.getFld_remark() != null && !outletDetails.getFld_remark().isEmpty()) ? outletDetails.getFld_remark() : "";

                is_update = bundle.getString("is_update");
                // Only the exact string "yes" turns on update mode.
                if (is_update.equals("yes")) {
                    isUpdate = true;
                }
            }
        }
        llFollowupType = rootview.findViewById(R.id.llFollowupType);

        ivDealerImg.setOnClickListener(this);
        ivSelectDealerImg.setOnClickListener(this);
        btnSubmit = rootview.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(view -> {
            // Values are captured into fields at click time because the request builders run
            // later, in network callbacks.
            str_outlet_name = et_outlet_name.getText().toString().trim();
            str_contact_person = et_contact_person.getText().toString().trim();
            str_gst_no = etGstNo.getText().toString().trim();
            str_mobile_no = et_mobile_no.getText().toString().trim();
            str_mobile_no2 = et_mobile_no2.getText().toString().trim();
            str_email = et_email.getText().toString().trim();
            str_address = et_address.getText().toString().trim();
            str_remark = et_remark.getText().toString().trim();
            // A spinner with no selection leaves its id at "0", which the checks below treat as
            // "not chosen".
            ModelSpinnerState modelSpinnerState = (ModelSpinnerState) spinner_state_name.getSelectedItem();
            String state_id = "0";
            if (modelSpinnerState != null) {
                state_id = modelSpinnerState.getState_id();
            }
            ModelSpinnerDistrict modelSpinnerDistrict = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
            String district_id = "0";
            if (modelSpinnerDistrict != null) {
                district_id = modelSpinnerDistrict.getDistrict_id();
            }
            ModelSpinnerTaluka modelSpinnerTaluka = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
            String taluka_id = "0";
            if (modelSpinnerTaluka != null) {
                taluka_id = modelSpinnerTaluka.getTaluka_id();
            }
            // Checks run in order and only the first failure is reported; the dealer type check
            // applies only while its row is shown, that is, in create mode, and position 0 is the
            // placeholder.
            if (llDealerType.getVisibility() == View.VISIBLE && spDealerType.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), "Please Select Dealer Type", Toast.LENGTH_SHORT).show();
            } else if (str_outlet_name.length() == 0) {
                et_outlet_name.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Dealer Name", Toast.LENGTH_SHORT).show();
            } else if (str_contact_person.length() == 0) {
                et_contact_person.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Owner Name", Toast.LENGTH_SHORT).show();
            } else if (str_mobile_no.length() < 10) {
                et_mobile_no.requestFocus();
                ClassGlobal.showEditTextError(et_mobile_no, getString(R.string.msg_enter_valid_mobile_no));
            } else if (ClassGlobal.getEditTextError(et_mobile_no) != null) {
                et_mobile_no.requestFocus();
            } else if (str_mobile_no2.length() > 0 && str_mobile_no2.length() < 10) {
                et_mobile_no2.requestFocus();
                ClassGlobal.showEditTextError(et_mobile_no2, getString(R.string.msg_enter_valid_alt_mobile_no));
            } else if (str_mobile_no.equals(str_mobile_no2)) {
                et_mobile_no2.requestFocus();
                ClassGlobal.showEditTextError(et_mobile_no2, getString(R.string.msg_alt_mobile_cannot_be_same));
            } else if (ClassGlobal.getEditTextError(et_mobile_no2) != null) {
                et_mobile_no2.requestFocus();
            } else if (str_email.length() > 0 && !str_email.matches(regEx)) {
                et_email.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
            } else if (str_address.length() == 0) {
                et_address.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
            } else if (state_id != null && state_id.equals("0")) {
                Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
            } else if (district_id != null && district_id.equals("0")) {
                Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
            } else if (taluka_id != null && taluka_id.equals("0")) {
                Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
            } else if (!isUpdate && et_remark.length() == 0) {
                et_remark.setError("Please Enter Remark");
                et_remark.requestFocus();
            } else if (!isUpdate && dealerImagePath.isEmpty()) {
                Toast.makeText(getActivity(), "Please Select Dealer Image", Toast.LENGTH_SHORT).show();
            } else {
                // With no connection the click does nothing further and shows no message.
                if (cd.isConnectingToInternet()) {
                    if (isUpdate) {
                        // Editing sends no coordinates; the update request posts latitude and
                        // longitude as empty strings.
                        update_outlet_details(0.0, 0.0);
                    } else {
                        try {
                            // A new dealer needs a location fix; with none yet, the submit is
                            // deferred and runs from onUpdateLoc when the next fix arrives.
                            if (location != null) {
                                addDealer(location.getLatitude(), location.getLongitude());
                            } else {
                                // Submit once the next location update arrives
                                this.callSubmitFunction = true;
                                if (locationHelper != null)
                                    locationHelper.requestLocationUpdate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Update mode hides the dealer type, remark, follow-up and image controls, so the checks
        // that depend on them are skipped.
        if (isUpdate) {
            getActivity().setTitle("DEALER UPDATE");
            llDealerType.setVisibility(View.GONE);
            ClassGlobal.getTextInputLayout(et_remark).setVisibility(View.GONE);
            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            etGstNo.setText(fld_gst_no);
            // The prefilled numbers are set before the text watchers are attached further down, so
            // loading a record does not start a server duplicate check.
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);
            etDealerCode.setText(fld_code);
            et_remark.setText(fld_remark);
            ClassGlobal.getTextInputLayout(etFollowUpDate).setVisibility(View.GONE);
            llFollowupType.setVisibility(View.GONE);
            llDealerImageView.setVisibility(View.GONE);
            btnSubmit.setText("UPDATE");
            // Loading states in update mode starts the cascade: the stored state is selected,
            // which fetches districts, which selects the stored district, which selects the stored
            // taluka. An empty stored state is not "0", so it also loads.
            if (fld_outlet_state != null && !fld_outlet_state.equals("0")) {
                getState();
            }
        }

        // Every district entry, including the placeholder, carries a taluka list, so the cast and
        // getTalukaList are not expected to see null here.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerDistrict modelSpinnerDistrict = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                districtId = modelSpinnerDistrict.getDistrict_id();
                // Replaces the taluka choices with the chosen district's own list, whose index 0
                // is always the "0" placeholder.
                talukaList.clear();
                talukaList.addAll(modelSpinnerDistrict.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                spinner_taluka_name.setAdapter(arrayadapter_taluka);
                // In update mode the stored taluka is chosen once it appears; the count check
                // keeps the index inside the adapter, and passing false selects without animation.
                if (isUpdate) {
                    for (int k = 0; k < talukaList.size(); k++) {
                        String tId = talukaList.get(k).getTaluka_id();
                        if (fld_outlet_taluka.equals(tId)) {
                            if (spinner_taluka_name.getAdapter().getCount() > k) {
                                spinner_taluka_name.setSelection(k, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Keeps talukaId in step with the spinner; picking a real taluka moves focus to the remark
        // field.
        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerTaluka taluka = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                talukaId = taluka.getTaluka_id();
                if (talukaId != null && !talukaId.isEmpty() && !talukaId.equals("0")) {
                    et_remark.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Keeps stateId in step with the spinner and drives the district fetch.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerState modelspinnerstate = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (modelspinnerstate != null) {

                    stateId = modelspinnerstate.getState_id();

                    // A real state fetches its districts and talukas; the placeholder resets the
                    // district list to only its placeholder and empties the taluka list, so stale
                    // districts of a previous state cannot remain selectable.
                    if (modelspinnerstate.getState_id() != null && !modelspinnerstate.getState_id().equals("0")) {
                        get_district_taluka(stateId);
                    } else {
                        districtList.clear();
                        talukaList.clear();
                        ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();
                        placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                        districtList.add(new ModelSpinnerDistrict("0", "Select District *", placeholderTalukaList));
                        arrayadapter_district.notifyDataSetChanged();
                        arrayadapter_taluka.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Attached after the update-mode prefill, so only edits made by the user trigger
        // validation and server checks.
        et_mobile_no.addTextChangedListener(mobileTextWatcher);
        et_mobile_no2.addTextChangedListener(altMobileTextWatcher);
        etGstNo.addTextChangedListener(gstNoTextWatcher);

        // Update mode has already called getState above when a stored state exists, so the state
        // list is loaded here only for new dealers, and only when online.
        if (!isUpdate && cd.isConnectingToInternet()) {
            getState();
        }
        return rootview;
    }

    /**
     * The location helper is created only in create mode, since edits send no coordinates; its
     * listener prefills the form and completes a deferred submit.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (!isUpdate) {
            locationHelper = new MyLocationHelper(getContext(), locationUpdateListener);
        }
    }

    /**
     * Null in update mode; the submit handler and onDestroy both check for null before using it.
     */
    private MyLocationHelper locationHelper;

    /**
     * Callback from the DateTimeUtils picker opened by tapping the follow-up date field.
     */
    @Override
    public void setDate(String date) {
        etFollowUpDate.setText(date);
    }

    @Override
    public void setTime(String time) {

    }

    /**
     * Only the select-image view starts a capture; when CameraUtils.checkPermissions returns
     * false, nothing is launched.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivSelectDealerImg) {
            if (CameraUtils.checkPermissions(getActivity())) {
                Intent cameraIntent = new Intent(getActivity(), ActCamera.class);
                // isReturnResult asks ActCamera to return the image path to the launcher instead
                // of handling the image itself.
                cameraIntent.putExtra("isReturnResult", true);
                imagePickerActResultLauncher.launch(cameraIntent);
            }
        }
    }

    /**
     * Stops location updates so the helper does not keep calling into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (locationHelper != null)
            locationHelper.removeLocationUpdate();
        super.onDestroy();
    }

    /**
     * Index 0 holds the "Select State *" placeholder added in onCreateView; getState appends
     * server states after it, and the position lookups start at 1 to skip it.
     */
    private ArrayList<ModelSpinnerState> stateList = new ArrayList<>();

    /**
     * Fetches all states for the user and appends them to stateList, then picks an initial state:
     * the stored one when editing, or the geocoded one when the spinner is still on the
     * placeholder.
     */
    private void getState() {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.app_name);
        pDialog.setMessage("Loading please wait..!!");
        // The dialog cannot be cancelled and stays up until a response or an error dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_state",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONArray jsonarray = new JSONArray(response);
                            if (jsonarray.length() > 0) {
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject object = jsonarray.getJSONObject(i);
                                    String fld_state_id = object.getString("fld_state_id");
                                    String fld_name = object.getString("fld_name");
                                    // Each state is appended after the placeholder; the spinner is
                                    // given an adapter over the same list, so after the loop it
                                    // shows the placeholder followed by every state.
                                    stateList.add(new ModelSpinnerState(fld_state_id, fld_name));

                                    arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, stateList);
                                    spinner_state_name.setAdapter(arrayadapter_state);
                                }

                                // Selecting the stored state fires the state listener, which
                                // fetches that state's districts and so continues the update-mode
                                // cascade.
                                if (isUpdate) {
                                    for (int k = 0; k < stateList.size(); k++) {
                                        String sId = stateList.get(k).getState_id();
                                        if (fld_outlet_state.equals(sId)) {
                                            if (spinner_state_name.getAdapter().getCount() > k) {
                                                spinner_state_name.setSelection(k);
                                            }
                                        }
                                    }
                                } else {
                                    // Location and states can arrive in either order; onUpdateLoc
                                    // applies stateByGps when states are already loaded, and this
                                    // branch applies it when the fix came first. A result of 0
                                    // means no match, so the placeholder stays.
                                    if (spinner_state_name.getSelectedItemPosition() == 0 && stateList != null && !stateList.isEmpty()) {
                                        int index = getStatePosition(stateByGps);
                                        if (index > 0)
                                            spinner_state_name.setSelection(index);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        ClassGlobal.showResponseError(getActivity(), error, null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // 25 seconds timeout per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ClassGlobal.getRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Fetches every district of the given state together with each district's talukas in one
     * response, then hands the text to ParseJSON_District_taluka.
     */
    private void get_district_taluka(final String str_state) {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.app_name);
        pDialog.setMessage("Loading please wait..");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_district_taluka",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pDialog.dismiss();
                        ParseJSON_District_taluka(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        ClassGlobal.showResponseError(getActivity(), error, null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ClassGlobal.getRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Expects an array of districts, each with fld_dist_id, fld_dist_name and a taluka array of
     * fld_taluka_id and fld_name, and rebuilds districtList in place with placeholders at index 0
     * of both levels.
     */
    private void ParseJSON_District_taluka(String json) {
        try {
            JSONArray jArray = new JSONArray(json);
            // An empty array leaves the previous district list unchanged, though the adapter is
            // still refreshed below.
            if (jArray.length() > 0) {
                districtList.clear();
                ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();
                placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                districtList.add(new ModelSpinnerDistrict("0", "Select District *", placeholderTalukaList));
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonobject = jArray.getJSONObject(i);
                    String district_id = jsonobject.getString("fld_dist_id");
                    String district_name = jsonobject.getString("fld_dist_name");

                    JSONArray jTaluka = jsonobject.getJSONArray("taluka");
                    ArrayList<ModelSpinnerTaluka> taluka = new ArrayList<>();
                    // Each district's own taluka list starts with an id "0" placeholder, so the
                    // taluka spinner always opens unselected.
                    taluka.add(new ModelSpinnerTaluka("0", "Select Taluka *"));

                    for (int j = 0; j < jTaluka.length(); j++) {
                        String taluka_id = jTaluka.getJSONObject(j).getString("fld_taluka_id");
                        String taluka_name = jTaluka.getJSONObject(j).getString("fld_name");

                        taluka.add(new ModelSpinnerTaluka(taluka_id, taluka_name));
                    }
                    districtList.add(new ModelSpinnerDistrict(district_id, district_name, taluka));
                }
            }
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);
            // When editing, the stored district is selected, which fires the district listener
            // that then selects the stored taluka.
            if (isUpdate) {
                for (int k = 0; k < districtList.size(); k++) {
                    String dId = districtList.get(k).getDistrict_id();
                    if (fld_outlet_district.equals(dId)) {
                        if (spinner_dist_name.getAdapter().getCount() > k) {
                            spinner_dist_name.setSelection(k, false);
                        }
                    }
                }
            } else {
                // For a new dealer the geocoded district name is matched; getDistPosition returns
                // 0 when distByGps is null or has no match, so the placeholder stays selected.
                if (districtList != null && !districtList.isEmpty()) {
                    int index = getDistPosition(distByGps);
                    if (index > 0)
                        spinner_dist_name.setSelection(index);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the new-dealer form as a multipart request with the captured image, then on success
     * records this position as the last one for the next submit's distance calculation.
     */
    private void addDealer(final double lat, final double longitd) {
        ProgressDialog ringProgressDialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        // A coordinate of exactly 0 is treated as "no fix" and reported with the check-GPS alert
        // instead of being sent.
        if (lat != 0 && longitd != 0) {
            Map<String, RequestBody> params = getInputParams(lat, longitd);
            // The image file at dealerImagePath is sent under the part name selfie_capture_image;
            // submit has already refused an empty path.
            MultipartBody.Part dealerImage = ClassGlobal.getMultipartBodyFromImgPath(dealerImagePath, "selfie_capture_image");
            RetrofitClient.getRetrofitAPI().addDealer(params, dealerImage).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(@NonNull Call<BaseRetroResponse<String>> call, @NonNull retrofit2.Response<BaseRetroResponse<String>> response) {
                    ringProgressDialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().status) {
                            // On success the result field carries the transaction id that is
                            // passed to the background location update.
                            dailyTranId = response.body().getResult();
                            UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                            UpdateGPSStatus.updateGpsStatus(getActivity());
                            // The local store is truncated only after the server accepted the
                            // record, so a failed submit keeps its data for the next attempt.
                            utilities.truncateDatabase();
                            SharedPreferences preferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Saved as floats, which keeps roughly seven significant digits of
                            // each coordinate; getInputParams reads these back to measure distance
                            // on the next submit.
                            editor.putFloat("lastLatitude", (float) lat);
                            editor.putFloat("lastLongitude", (float) longitd);
                            editor.commit();

                            // The back stack is popped only when the user dismisses the success
                            // dialog, not right away.
                            ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted),
                                    view -> getActivity().getSupportFragmentManager().popBackStack());
                            if (getActivity() != null) {
                                ClassGlobal.hideKeyboard(getActivity());
                            }
                        } else {
                            // A false status shows the server's own message, which covers
                            // rejections such as duplicates.
                            ClassGlobal.showErrorDialog(getActivity(), response.body().getMessage(), null);
                        }
                    } else {
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseRetroResponse<String>> call, @NonNull Throwable t) {
                    ringProgressDialog.dismiss();
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } else {
            ringProgressDialog.dismiss();
            ClassGlobal.getAlertDialog(getActivity(), getString(R.string.msg_unable_to_get_location), getString(R.string.msg_check_gps), null, null, false).show();
        }
    }

    /**
     * Builds the multipart fields for addDealer from the captured form values, the spinner ids,
     * device location readings, follow-up data and battery and network info.
     */
    private Map<String, RequestBody> getInputParams(double lat, double longitd) {
        Map<String, RequestBody> params = new HashMap<>();
        Location lastLocation = new Location("");
        Location currentLocation = new Location("");
        currentLocation.setLatitude(lat);
        currentLocation.setLongitude(longitd);
        //To get distance between last location and current location.
        SharedPreferences preferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        // Both stored values default to 0, so before any successful submit the saved latitude is 0
        // and the distance below stays 0.
        lastLocation.setLatitude(preferences.getFloat("lastLatitude", 0));
        lastLocation.setLongitude(preferences.getFloat("lastLongitude", 0));

        double differenceByAndroid = 0;
        if (lastLocation.getLatitude() != 0)
            differenceByAndroid = lastLocation.distanceTo(currentLocation);
        //To get location route history.
        String locationHistoryString = utilities.getLocationRouteHistory();
        String geoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);
        params.put("locationHistoryString", ClassGlobal.toRequestBody(locationHistoryString));
        params.put("user_id", ClassGlobal.toRequestBody(user_id));
        params.put("outlet_name", ClassGlobal.toRequestBody(str_outlet_name));
        params.put("contact_person", ClassGlobal.toRequestBody(str_contact_person));
        params.put("gst_no", ClassGlobal.toRequestBody(str_gst_no));
        params.put("mobile_no", ClassGlobal.toRequestBody(str_mobile_no));
        params.put("mobile_no2", ClassGlobal.toRequestBody(str_mobile_no2));
        params.put("email_id", ClassGlobal.toRequestBody(str_email));
        params.put("address", ClassGlobal.toRequestBody(str_address));
        params.put("state", ClassGlobal.toRequestBody(stateId));
        params.put("district", ClassGlobal.toRequestBody(districtId));
        params.put("taluka", ClassGlobal.toRequestBody(talukaId));
        params.put("remark", ClassGlobal.toRequestBody(et_remark.getText().toString()));
        params.put("city", ClassGlobal.toRequestBody(""));
        params.put("latitude", ClassGlobal.toRequestBody(String.valueOf(lat)));
        params.put("longitude", ClassGlobal.toRequestBody(String.valueOf(longitd)));
        // Network and GPS readings come from the static gpsTracker held by ActHome, sent alongside
        // the fix used for latitude and longitude.
        params.put("networkLatitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getNetworkLatitude())));
        params.put("networkLongitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getNetworkLongitude())));
        params.put("gpsLatitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getGPSLatitude())));
        params.put("gpsLongitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getGPSLongitude())));
        params.put("geoAddress", ClassGlobal.toRequestBody(geoAddress));
        params.put("differenceByAndroid", ClassGlobal.toRequestBody(String.valueOf(differenceByAndroid)));
        params.put("mobile_info", ClassGlobal.toRequestBody(""));
        params.put("mobile_imei", ClassGlobal.toRequestBody(""));
        params.put("followUpDate", ClassGlobal.toRequestBody(etFollowUpDate.getText().toString()));
        // The follow-up controls are hidden in update mode, but this builder runs only for new
        // dealers, where they are shown and a type is always selected.
        params.put("followUpType", ClassGlobal.toRequestBody(spFollowType.getSelectedItem().toString()));
        params.put("strNetworkInfo", ClassGlobal.toRequestBody(NetworkUtils.getNetworkInfo(getActivity())));
        params.put("strBatteryInfo", ClassGlobal.toRequestBody(String.valueOf(BatteryUtils.getBatteryPercentage(getActivity()))));
        // Only the exact text "New Dealer" maps to NEW; anything else, in practice "Existing
        // Dealer" since submit rejects position 0, maps to EXISTING. The result is also kept in
        // strRegistrationType.
        if (spDealerType.getSelectedItem().toString().equals("New Dealer")) {
            strRegistrationType = "NEW";
        } else {
            strRegistrationType = "EXISTING";
        }
        params.put("registrationType", ClassGlobal.toRequestBody(strRegistrationType));
        params.put("flag", ClassGlobal.toRequestBody("1"));
        params.put("dealerCode", ClassGlobal.toRequestBody(etDealerCode.getText().toString()));

        return params;
    }

    /**
     * Set as a side effect while request parameters are built: NEW or EXISTING.
     */
    String strRegistrationType = "";
    /**
     * Set from the id part of a successful pin_location status.
     */
    private String outlet_id = "";

    /**
     * Sends the same new-dealer fields as getInputParams, but as a Volley form post to
     * pin_location without an image, and reads the outcome from a dash-separated status string.
     */
    private void submit_new_outlet_details(final double lat, final double longitd) {
        final ProgressDialog ringProgressDialog = ClassGlobal.showProgressDialog(getActivity(), "Loading please wait..");
        if (lat != 0 && longitd != 0) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "pin_location",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ringProgressDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                // The status has the form "word-id", so "success-57" gives arr[0]
                                // "success" and arr[1] "57"; only the success branch reads arr[1].
                                String[] arr = status.split("-");
                                switch (arr[0]) {
                                    case "success":
                                        dailyTranId = arr[1];
                                        UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                                        utilities.truncateDatabase();
                                        SharedPreferences preferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putFloat("lastLatitude", (float) lat);
                                        editor.putFloat("lastLongitude", (float) longitd);
                                        editor.commit();
                                        outlet_id = arr[1];
                                        ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted),
                                                view -> getActivity().getSupportFragmentManager().popBackStack());
                                        ClassGlobal.hideKeyboard(getActivity());
                                        break;
                                    // Known rejection codes get fixed messages; any other first
                                    // part is shown to the user as it is.
                                    case "already_exists_delar":
                                        ClassGlobal.showErrorDialog(getActivity(), "Dealer already exits..!", null);
                                        break;
                                    case "already_exists_mobile_imei":
                                        ClassGlobal.showErrorDialog(getActivity(), "Please contact admin..!", null);
                                        break;
                                    default:
                                        ClassGlobal.showErrorDialog(getActivity(), arr[0], null);
                                        break;
                                }
                            } catch (JSONException ex) {
                                // An unparsable response is both logged and shown as the parser's
                                // message.
                                ex.printStackTrace();
                                ClassGlobal.showErrorDialog(getActivity(), ex.getMessage(), null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ringProgressDialog.dismiss();
                            ClassGlobal.showResponseError(getActivity(), error, null);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    Location lastLocation = new Location("");
                    Location currentLocation = new Location("");
                    currentLocation.setLatitude(lat);
                    currentLocation.setLongitude(longitd);
                    //To get distance between last location and current location.
                    SharedPreferences preferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                    lastLocation.setLatitude(preferences.getFloat("lastLatitude", 0));
                    lastLocation.setLongitude(preferences.getFloat("lastLongitude", 0));
                    double differenceByAndroid = 0;
                    // A stored latitude of 0 means no previous submit, so the distance stays 0.
                    if (lastLocation.getLatitude() != 0)
                        differenceByAndroid = lastLocation.distanceTo(currentLocation);
                    //To get location route history.
                    String locationHistoryString = utilities.getLocationRouteHistory();
                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);
                    params.put("locationHistoryString", locationHistoryString);
                    params.put("user_id", user_id);
                    params.put("outlet_name", str_outlet_name);
                    params.put("contact_person", str_contact_person);
                    params.put("gst_no", str_gst_no);
                    params.put("mobile_no", str_mobile_no);
                    params.put("mobile_no2", str_mobile_no2);
                    params.put("email_id", str_email);
                    params.put("address", str_address);
                    params.put("state", stateId);
                    params.put("district", districtId);
                    params.put("taluka", talukaId);
                    params.put("remark", et_remark.getText().toString());
                    params.put("city", "");
                    params.put("latitude", String.valueOf(lat));
                    params.put("longitude", String.valueOf(longitd));
                    params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                    params.put("geoAddress", geoAddress);
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                    params.put("mobile_info", "");
                    params.put("mobile_imei", "");
                    params.put("followUpDate", etFollowUpDate.getText().toString());
                    params.put("followUpType", spFollowType.getSelectedItem().toString());
                    params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
                    params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));
                    if (spDealerType.getSelectedItem().toString().equals("New Dealer")) {
                        strRegistrationType = "NEW";
                    } else {
                        strRegistrationType = "EXISTING";
                    }
                    params.put("registrationType", strRegistrationType);
                    params.put("flag", "1");
                    params.put("dealerCode", etDealerCode.getText().toString());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ClassGlobal.getRequestQueue(getActivity()).add(stringRequest);
        } else {
            ringProgressDialog.dismiss();
            ClassGlobal.getAlertDialog(getActivity(), getString(R.string.msg_unable_to_get_location), getString(R.string.msg_check_gps), null, null, false).show();
        }
    }

    /**
     * Posts the edited values to update_pin_location under the stored outlet id; the form is
     * closed only on a "success" status.
     */
    private void update_outlet_details(final double lat, final double longtd) {
        final ProgressDialog ringProgressDialog = ClassGlobal.showProgressDialog(getActivity(), "Loading please wait..");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "update_pin_location",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ringProgressDialog.dismiss();
                        try {
                            JSONObject jsobj = new JSONObject(response);
                            String status = jsobj.getString("status");
                            // The status is compared as a whole string here, unlike the
                            // dash-separated form of pin_location.
                            switch (status) {
                                case "gst_already_exists":
                                    ClassGlobal.showErrorDialog(getActivity(), "Entered GST No is already exist", null);
                                    break;

                                case "mobile_already_exists":
                                    ClassGlobal.showErrorDialog(getActivity(), "Entered mobile No is already exist", null);
                                    break;
                                case "success":
                                    // Success closes the form at once, with no confirmation
                                    // dialog.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                default:
                                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                                    break;
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            ClassGlobal.showErrorDialog(getActivity(), ex.getMessage(), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ringProgressDialog.dismiss();
                        ClassGlobal.showResponseError(getActivity(), error, null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // fld_outlet_id comes from the arguments; the location ids come from the live
                // spinner fields, which were seeded with the stored values in onCreateView.
                params.put("outlet_id", fld_outlet_id);
                params.put("user_id", user_id);
                params.put("outlet_name", str_outlet_name);
                params.put("contact_person", str_contact_person);
                params.put("gst_no", str_gst_no);
                params.put("mobile_no", str_mobile_no);
                params.put("mobile_no2", str_mobile_no2);
                params.put("email_id", str_email);
                params.put("address", str_address);
                params.put("state", stateId);
                params.put("district", districtId);
                params.put("taluka", talukaId);
                params.put("remark", et_remark.getText().toString());
                params.put("city", "");
                // Edits do not change the dealer's position: latitude and longitude are sent empty
                // and no fix is requested.
                params.put("latitude", "");
                params.put("longitude", "");
                params.put("dealerCode", etDealerCode.getText().toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ClassGlobal.getRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Validates the main mobile number as it is typed and starts the server duplicate check once
     * it reaches exactly 10 characters.
     */
    private final TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mobileNo = s.toString().trim();
            // At 10 characters the local error is cleared first, so only a server conflict can put
            // it back; in update mode the original number is not rechecked, so an unchanged number
            // cannot be flagged as a duplicate of itself.
            if (mobileNo.length() == 10) {
                ClassGlobal.removeEditTextError(et_mobile_no);
                if (!isUpdate || (!fld_outletper_mobile.trim().equals(mobileNo))) {
                    checkMobileNoExist(et_mobile_no, pbMobileNo);
                }
            } else if (mobileNo.length() > 0) {
                ClassGlobal.showEditTextError(et_mobile_no, getString(R.string.msg_enter_valid_mobile_no));
            } else {
                ClassGlobal.removeEditTextError(et_mobile_no);
            }
        }
    };

    /**
     * Asks the server, with type "0", whether the number in the given field is already registered;
     * a true status is treated as a conflict, and the server's message is set as that field's
     * error, which blocks submit.
     */
    private void checkMobileNoExist(EditText etMobileNo, ProgressBar pbMobileNo) {
        // The field and progress bar are passed in so the same lookup serves both the main and the
        // alternate number.
        pbMobileNo.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("mobileNo", etMobileNo.getText().toString().trim());
        RetrofitClient.getRetrofitAPI().isMobileNoRegistered(params).enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                pbMobileNo.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // A false status means the number is free; nothing changes, since the watcher
                    // already cleared the local error before calling.
                    if (response.body().getStatus()) {
                        ClassGlobal.showEditTextError(etMobileNo, response.body().getMessage());
                    }
                } else {
                    // A failed HTTP status or an empty body opens a dialog instead of marking the
                    // field.
                    ClassGlobal.showErrorDialog(getContext(), "Invalid response", null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                pbMobileNo.setVisibility(View.GONE);
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    /**
     * Same rules as the main-number watcher, plus a check that the alternate number differs from
     * the main one.
     */
    private final TextWatcher altMobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mobileNo = s.toString().trim();
            if (mobileNo.length() == 10) {
                ClassGlobal.removeEditTextError(et_mobile_no2);
                // Compares with the untrimmed main field; a match sets the same-number error and
                // skips the server lookup.
                if (et_mobile_no.getText().toString().equals(mobileNo)) {
                    ClassGlobal.showEditTextError(et_mobile_no2, getString(R.string.msg_alt_mobile_cannot_be_same));
                } else if (!isUpdate || (!fld_outlet_mobile.trim().equals(mobileNo))) {
                    checkMobileNoExist(et_mobile_no2, pbMobileNo2);
                }
            } else if (mobileNo.length() > 0) {
                ClassGlobal.showEditTextError(et_mobile_no2, getString(R.string.msg_enter_valid_alt_mobile_no));
            } else {
                ClassGlobal.removeEditTextError(et_mobile_no2);
            }
        }
    };

    /**
     * Forces the GST number to upper case as it is typed.
     */
    private final TextWatcher gstNoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().toUpperCase();
            // setText fires this watcher again, but the second pass finds the text already upper
            // case and stops, so there is no loop; the cursor is moved back to the end.
            if (!s.toString().equals(text)) {
                etGstNo.setText(text);
                etGstNo.setSelection(text.length());
            }
        }
    };

    /**
     * Returns the index of the state whose trimmed name equals the geocoded admin area without
     * regard to case, or 0 for no match or null input; callers treat 0 as "leave the placeholder".
     */
    private int getStatePosition(String stateByGps) {
        if (stateByGps == null) return 0;
        // Starts at 1 to skip the placeholder; for example, a stored list of placeholder, "Goa",
        // "Kerala" and a geocoded "kerala" gives 2.
        for (int i = 1; i < stateList.size(); i++) {
            if (stateList.get(i).getState_name().trim().equalsIgnoreCase(stateByGps)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup over districts using the geocoded sub-admin area; a null name never matches
     * because equalsIgnoreCase returns false for null, so the result is 0.
     */
    private int getDistPosition(String distByGps) {
        for (int i = 1; i < districtList.size(); i++) {
            if (districtList.get(i).getDistrict_name().trim().equalsIgnoreCase(distByGps)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Receives location events from MyLocationHelper: the progress row is shown on start, and the
     * row is hidden and the form is updated on each fix.
     */
    private MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onStartLoc() {
            Log.i(TAG, "onStartLoc: ");
            llLocationProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUpdateLoc(Location currentlocation) {
            llLocationProgress.setVisibility(View.GONE);
            // The fix is stored before geocoding, so a later submit can use it even when no
            // address resolves.
            location = currentlocation;
            Address address = ClassGlobal.getAddress(getContext(), location);
            // Without a resolved address the method returns here, so a deferred submit waits for a
            // later fix whose address does resolve.
            if (address == null) return;
            String addrString = ClassGlobal.getStringAddress(address);
            Log.i(TAG, "Address: " + addrString);
            // A submit parked by the click handler is sent with this fix and the flag is cleared;
            // in that case the address field and spinners are left as the user set them.
            if (callSubmitFunction) {
                addDealer(currentlocation.getLatitude(), currentlocation.getLongitude());
                callSubmitFunction = false;
            } else {
                stateByGps = address.getAdminArea();
                distByGps = address.getSubAdminArea();
                // If the states are not loaded yet, getState applies stateByGps when they arrive;
                // selecting a state here fetches districts, and ParseJSON_District_taluka then
                // applies distByGps.
                if (stateList != null && !stateList.isEmpty()) {
                    int index = getStatePosition(stateByGps);
                    if (index > 0)
                        spinner_state_name.setSelection(index);
                }
                // Overwrites whatever is in the address field with the geocoded address on every
                // fix that is not completing a deferred submit.
                et_address.setText(addrString);
            }
        }

        @Override
        public void onCompleteLoc() {
            llLocationProgress.setVisibility(View.GONE);
            Log.i(TAG, "onCompleteLoc: ");
        }
    };

    // Fills the dealer type spinner
    private void fillDealerTypes() {
        // Position 0 is a placeholder that submit rejects; the text "New Dealer" is what
        // getInputParams maps to NEW.
        arrayAdapterDealerType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown, R.id.text1, new ArrayList<String>());
        arrayAdapterDealerType.addAll(new String[]{"Select Dealer Type *"});
        arrayAdapterDealerType.addAll(new String[]{"New Dealer"});
        arrayAdapterDealerType.addAll(new String[]{"Existing Dealer"});
        spDealerType.setAdapter(arrayAdapterDealerType);
    }

    /**
     * Created in fillDealerTypes and used only by spDealerType.
     */
    ArrayAdapter<String> arrayAdapterDealerType;
}
