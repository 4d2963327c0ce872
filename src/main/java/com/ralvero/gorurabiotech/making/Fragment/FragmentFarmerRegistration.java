/*
 * Shows a form that registers a new farmer or, when its arguments carry a farmer and is_update set
 * to "yes", edits that farmer. onCreateView calls init, which binds views and adapters, seeds
 * placeholder entries and, when online, starts loading crops, cattle, irrigation types, products,
 * person categories and states. Only after that does onCreateView read the arguments and prefill
 * the fields for an update. The spinners chain from state to district to taluka, and three
 * checklist dialogs turn ticked rows into comma-joined id strings held in fields that the submit
 * button validates and sends. A new farmer is posted through Retrofit with a photo and the current
 * location, waiting for a location if none is held yet; an update is posted through Volley with
 * zero coordinates.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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
import com.ralvero.gorurabiotech.model.CropDetails;
import com.ralvero.gorurabiotech.model.FarmerDetails;
import com.ralvero.gorurabiotech.model.IrrigationDetails;
import com.ralvero.gorurabiotech.model.ModelSpinnerDistrict;
import com.ralvero.gorurabiotech.model.ModelSpinnerState;
import com.ralvero.gorurabiotech.model.ModelSpinnerTaluka;
import com.ralvero.gorurabiotech.model.PersonCategory;
import com.ralvero.gorurabiotech.model.ProductDetails;
import com.ralvero.gorurabiotech.utils.BatteryUtils;
import com.ralvero.gorurabiotech.utils.CameraUtils;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.MyLocationHelper;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.ralvero.gorurabiotech.utils.NetworkUtils;
import com.ralvero.gorurabiotech.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class FragmentFarmerRegistration extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentFarmerRegistrat";
    View rootview;

    private final String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";


    /**
     * Created only in add mode, in onViewCreated, and null in update mode, which is why the submit
     * path and onDestroy test it before use.
     */
    private MyLocationHelper locationHelper;
    /**
     * Latest location delivered by locationUpdateListener; null until the first one arrives, and
     * add mode cannot submit while it is null.
     */
    private Location mLocation;
    /**
     * Set when Submit is pressed in add mode while mLocation is still null. The next location
     * update that reverse-geocodes to an address calls addFarmer and clears it.
     */
    boolean callSubmitFunction = false;
    /**
     * State and district names from reverse geocoding. They let the spinners preselect by name in
     * whichever order the data arrives: the location update checks an already loaded state list,
     * while getState and ParseJSON_District_taluka check these names after their lists load.
     */
    private String stateByGps, distByGps;
    private LinearLayout llLocationProgress;
    private LinearLayout llFarmerImageView;

    EditText et_name, et_address, et_mobile_no, et_village, et_email, et_mobile_no2, etContactPersonName, etMeetingLocation, etRemark, etMarketNearby, et_product_used, etAadhaarCard;
    FarmerDetails farmerDetails;
    Button btnSubmit;
    /**
     * Form values. In update mode they start from the passed farmer. The submit button overwrites
     * name, address, village, email, product used and the spinner ids before validating, but not
     * the two mobile numbers, so fld_farmer_mobile and fld_farmer_mobile2 keep the saved numbers
     * that the mobile watchers compare against.
     */
    String fld_farmer_name, fld_farmer_address, fld_farmer_mobile, fld_farmer_mobile2, fld_farmer_email, fld_farmer_state, fld_farmer_district, fld_farmer_taluka, fld_farmer_city;
    String fld_used_product;
    /**
     * Trimmed mobile numbers captured by addFarmer just before getInputParams reads them into the
     * request.
     */
    private String mMobileNo;
    private String mMobileNo2;

    /**
     * Backing lists for the three location spinners. Their adapters wrap these same list objects,
     * so code changes them in place and calls notifyDataSetChanged. Index 0 of the state and
     * district lists holds a placeholder with id "0", which validation treats as no choice, and
     * each district carries its own taluka list that starts with such a placeholder; talukaList is
     * empty until a district is selected.
     */
    private final ArrayList<ModelSpinnerDistrict> districtList = new ArrayList<>();
    private final ArrayList<ModelSpinnerTaluka> talukaList = new ArrayList<>();
    private final ArrayList<ModelSpinnerState> stateList = new ArrayList<>();
    private ArrayAdapter<ModelSpinnerState> arrayadapter_state;
    private ArrayAdapter<ModelSpinnerDistrict> arrayadapter_district;
    private ArrayAdapter<ModelSpinnerTaluka> arrayadapter_taluka;

    /**
     * init replaces this with the stored user_id, or "" when none is stored, and every request
     * sends that value.
     */
    String user_id = "0";
    ProgressDialog dialog;

    ClassConnectionDetector cd;
    Utilities utilities;
    /**
     * Record id returned by the server after a successful add, handed to the background location
     * update.
     */
    String dailyTranId;
    TextView tvCrop,tvCattle,tvProduct,tvTotalAcer;
    TableRow trLandDetails,trCattleDetails;
    private RecyclerViewAdapterCrop recyclerViewAdapterLand;
    private final ArrayList<PersonCategory> categoryArrayList = new ArrayList<>();
    private ArrayAdapter<PersonCategory> categoryArrayAdapter;
    int locationTryTimeout;
    /**
     * selectedStatePosition keeps its value between calls to setStateSelected, so an unmatched id
     * reselects the last matched position, or 0 at first.
     */
    private int selectedStatePosition = 0, selectedTalukaPosition = 0;
    private ImageView ivFarmerImg, ivSelectFarmerImg;
    private ProgressBar pbMobileNo, pbMobileNo2;
    String fld_acre;
    String fld_crop_id, fld_irrigation_id, fld_product_id;
    Spinner spinnerSpecialPersonCategory;

    String fld_category_id;

    /**
     * Rows for the land, cattle and product dialogs, filled by getCropAndIrigationDetails. Cattle
     * rows reuse CropDetails and keep the head count in its acre field.
     */
    private final ArrayList<CropDetails> arrayListCropDetailsLand = new ArrayList<>();
    private final ArrayList<CropDetails> arrayListCropDetailsCattle = new ArrayList<>();
    private final ArrayList<ProductDetails> arrayListProductDetails = new ArrayList<>();
    /**
     * Ticked rows of each dialog, keyed by row index in the matching list above. Only ticked rows
     * are stored, as true, because unticking deletes the key. A dialog's adapter wraps this same
     * object, so a tick changes the field directly, and the OK handler reads it back to rebuild
     * the id strings.
     */
    private SparseBooleanArray sparseBooleanArrayProduct = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayLand = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayCattle = new SparseBooleanArray();
    /**
     * Irrigation types offered by every crop row's spinner, with "Select Type" at index 0 whose id
     * "0" the land dialog rejects.
     */
    private final ArrayList<IrrigationDetails> arrayListIrrigationDetails = new ArrayList<>();
    private RecyclerViewAdapterProduct recyclerViewAdapterProduct;
    ArrayAdapter<CropDetails> arrayAdapterCropDetails;
    private ArrayAdapter<IrrigationDetails> arrayAdapterIrrigationDetails;
    Spinner spinner_dist_name, spinner_taluka_name, spinner_state_name;
    private RecyclerViewAdapterCattle recyclerViewAdapterCattle;
    /**
     * Comma-joined values sent to the server, rebuilt when a dialog's OK is pressed or a saved
     * selection is restored. Crop id, acre and irrigation strings are parallel, as are cattle id
     * and count: crops 4 and 7 with 2 and 1.5 acres under irrigation types 3 and 1 give "4,7",
     * "2,1.5" and "3,1". An empty string means nothing chosen.
     */
    String selectedProductId = "", selectedCropId = "", selectedAcers = "", selectedIrrigationId = "", selectedCattleId = "", selectedCattleCount = "";

    String fld_farmer_id, fld_contact_person_name, fld_meeting_location;
    /**
     * True only when the arguments hold a farmer and is_update is "yes"; it then switches titles,
     * prefill, validation, the request sent and the restores done when lookups arrive.
     */
    boolean isUpdate;
    /**
     * Path of the photo returned by the camera screen; empty until one is taken, and add mode
     * refuses to submit while it is empty.
     */
    private String farmerImagePath = "";
    /**
     * Registered while the fragment is constructed, since the Activity Result API needs
     * registration before the fragment starts. A RESULT_OK result carrying an imagePath extra
     * stores the path, decodes the file at full size into the preview and makes the preview
     * visible; any other result leaves the earlier photo and path as they were.
     */
    ActivityResultLauncher<Intent> imagePickerActResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null && intent.hasExtra("imagePath")) {
                    farmerImagePath = intent.getStringExtra("imagePath");
                    Bitmap bitmap = BitmapFactory.decodeFile(farmerImagePath);
                    ivFarmerImg.setImageBitmap(bitmap);
                    ivFarmerImg.setVisibility(View.VISIBLE);
                }
            }
        }
    });

    /**
     * Saved values from the passed farmer, used only to prefill the fields and to restore cattle
     * choices in update mode.
     */
    String aadhaarNo, marketNearby;
    String cattleId, cattleCount;

    public FragmentFarmerRegistration() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);

        Bundle bundle1 = getArguments();
        // init runs before the arguments are read, so isUpdate is still false while it runs. Only
        // work that runs later, such as the network callbacks and spinner listeners set up there,
        // sees update mode, and those callbacks are delivered after this method returns.
        init();


        if (bundle1 != null) {
            // A bundle without a farmer, or with is_update other than "yes", leaves the screen in
            // add mode.
            farmerDetails = bundle1.getParcelable("farmer");
            if (farmerDetails != null) {
                fld_farmer_id = farmerDetails.getFarmerId();
                fld_contact_person_name = farmerDetails.getFld_contact_person_name();
                fld_farmer_name = farmerDetails.getFld_farmer_name();
                fld_farmer_address = farmerDetails.getFld_address();
                fld_farmer_mobile = farmerDetails.getFld_mobile_no();
                fld_farmer_mobile2 = farmerDetails.getFld_mobile_no2();
                fld_farmer_email = farmerDetails.getFld_email();
                fld_farmer_state = farmerDetails.getState_id();
                fld_farmer_district = farmerDetails.getDist_id();
                fld_farmer_taluka = farmerDetails.getTaluka_id();
                fld_farmer_city = farmerDetails.getVillage();
                fld_crop_id = farmerDetails.getCrop_id();
                fld_acre = farmerDetails.getAcre();
                fld_used_product = farmerDetails.getCurrent_product_used();
                fld_irrigation_id = farmerDetails.getIrrigation_id();
                fld_product_id = farmerDetails.getProduct_id();
                fld_contact_person_name = farmerDetails.getFld_contact_person_name();
                fld_meeting_location = farmerDetails.getFld_meeting_location();
                fld_category_id = farmerDetails.getFld_category_id();
                aadhaarNo = farmerDetails.getFld_aadhaar_no();
                marketNearby = farmerDetails.getFld_market_nearby();
                cattleId = farmerDetails.getFld_cattle_id();
                cattleCount = farmerDetails.getFld_cattle_count();
                isUpdate = bundle1.getString("is_update", "").equals("yes");

            }
        }


        // Update mode prefills the text fields and hides the remark box and photo row, which is
        // why validation skips remark and photo when updating. Setting the mobile fields fires the
        // mobile watchers, but since isUpdate is already true and the text equals the saved
        // numbers, they do not query the server. Spinners and checklists are not set here; they
        // are restored when their lists arrive.
        if (isUpdate) {
            btnSubmit.setText("UPDATE");
            getActivity().setTitle("FARMER UPDATE");
            ClassGlobal.getTextInputLayout(etRemark).setVisibility(View.GONE);
            et_mobile_no.setText(fld_farmer_mobile);
            et_mobile_no2.setText(fld_farmer_mobile2);
            et_address.setText(fld_farmer_address);
            et_product_used.setText(fld_used_product);
            et_village.setText(fld_farmer_city);
            et_email.setText(fld_farmer_email);
            etMeetingLocation.setText(fld_meeting_location);
            etContactPersonName.setText(fld_contact_person_name);
            et_name.setText(fld_farmer_name);
            etAadhaarCard.setText(aadhaarNo);
            etMarketNearby.setText(marketNearby);

            llFarmerImageView.setVisibility(View.GONE);

        } else {
            btnSubmit.setText("SUBMIT");
        }
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Location is only used to add a farmer, so update mode never creates the helper and
        // mLocation stays null there.
        if (!isUpdate) {
            locationHelper = new MyLocationHelper(getContext(), locationUpdateListener);
        }
    }

    /**
     * Reads the stored user, builds spinner adapters over the field lists, finds the views, seeds
     * placeholders, starts the lookup requests when online and wires the listeners. The requests
     * are asynchronous, so their results land after onCreateView has read the arguments.
     */
    private void init() {
        // The same "gorura_biotech" preferences hold the last submitted coordinates that addFarmer
        // writes and getInputParams reads.
        SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", getActivity().MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());

        cd = new ClassConnectionDetector(getActivity());
        // Each adapter wraps its field list itself, so later add and clear calls on the list show
        // up after notifyDataSetChanged without building a new adapter.
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, stateList);
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, districtList);
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, talukaList);
        categoryArrayAdapter = new ArrayAdapter<PersonCategory>(getActivity(), R.layout.spinner_dropdown, R.id.text1, categoryArrayList);

        categoryArrayList.add(new PersonCategory("0", "Select Person Category"));

        arrayAdapterCropDetails = new ArrayAdapter<CropDetails>(getActivity(), R.layout.spinner_dropdown, R.id.text1, arrayListCropDetailsLand);
        arrayAdapterIrrigationDetails = new ArrayAdapter<IrrigationDetails>(getActivity(), R.layout.spinner_dropdown, R.id.text1, arrayListIrrigationDetails);
        // ArrayAdapter.add appends to the wrapped list, so "Select Type" lands at index 0 of
        // arrayListIrrigationDetails; getCropAndIrigationDetails later clears that list and adds
        // the placeholder again before the real types.
        arrayAdapterIrrigationDetails.add(new IrrigationDetails("0", "Select Type"));


        llLocationProgress = rootview.findViewById(R.id.llLocationProgress);
        et_name = rootview.findViewById(R.id.et_farmer_name);
        et_address = rootview.findViewById(R.id.et_address);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);

        pbMobileNo = rootview.findViewById(R.id.pbMobileNo);
        pbMobileNo2 = rootview.findViewById(R.id.pbMobileNo2);

        et_village = rootview.findViewById(R.id.et_village);

        et_email = rootview.findViewById(R.id.et_email);
        et_product_used = rootview.findViewById(R.id.et_product_used);

        spinnerSpecialPersonCategory = rootview.findViewById(R.id.spinner_spicial_person_cate);


        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        tvCrop = rootview.findViewById(R.id.tvCrop);
        trLandDetails = rootview.findViewById(R.id.trLandDetails);

        tvCattle = rootview.findViewById(R.id.tvCattle);
        trCattleDetails = rootview.findViewById(R.id.trCattleDetails);

        tvProduct = rootview.findViewById(R.id.tvProduct);
        etContactPersonName = rootview.findViewById(R.id.etContactPersonName);
        etMeetingLocation = rootview.findViewById(R.id.etmeetingLocation);
        etRemark = rootview.findViewById(R.id.et_remark);
        btnSubmit = rootview.findViewById(R.id.btn_submit);
        etMarketNearby = rootview.findViewById(R.id.etMarketNearby);
        etAadhaarCard = rootview.findViewById(R.id.etAadhaarCard);
        llFarmerImageView = rootview.findViewById(R.id.llFarmerImageView);
        ivFarmerImg = rootview.findViewById(R.id.ivFarmerImg);
        ivSelectFarmerImg = rootview.findViewById(R.id.ivSelectFarmerImg);


        // The district placeholder owns a one-item taluka list, so selecting it leaves only
        // "Select Taluka *" in the taluka spinner.
        ArrayList<ModelSpinnerTaluka> modelSpinnerTaluka = new ArrayList<>();
        modelSpinnerTaluka.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
        districtList.clear();
        districtList.add(new ModelSpinnerDistrict("0", "Select District *", modelSpinnerTaluka));
        stateList.clear();
        stateList.add(new ModelSpinnerState("0", "Select State *"));

        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);
        spinnerSpecialPersonCategory.setAdapter(categoryArrayAdapter);


        // Offline, none of the lookups run and nothing here retries them: the spinners keep only
        // their placeholders and the dialogs open without rows, so the category and product checks
        // cannot pass.
        if (cd.isConnectingToInternet()) {
            getCropAndIrigationDetails();
            getPersonCategory();
            getState();
        }


        // Each row opens its checklist dialog and passes the label that the dialog's OK rewrites
        // with the chosen summary.
        trLandDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiSelectionDialogLandDetails(tvCrop);
            }
        });
        trCattleDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiSelectionDialogCattle(tvCattle);
            }
        });

        tvProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiSelectionDialogProduct(tvProduct);
            }
        });

        // The checks run top to bottom. The first failure shows its message and stops. Only a full
        // pass submits: update, or add with a location fix. Products and crops are checked by the
        // id lists that are sent, which only a dialog's OK sets.
        btnSubmit.setOnClickListener(view -> {
            // Only these text fields are copied into fields here. The mobile numbers stay in
            // locals, and the request builders read the mobile edit texts again themselves.
            fld_farmer_name = et_name.getText().toString().trim();
            fld_farmer_address = et_address.getText().toString().trim();
            String mobile = et_mobile_no.getText().toString().trim();
            String altMobile = et_mobile_no2.getText().toString().trim();
            fld_farmer_city = et_village.getText().toString().trim();
            fld_farmer_email = et_email.getText().toString().trim();
            fld_used_product = et_product_used.getText().toString().trim();

            // A null selection leaves the earlier id in the field. For state, district and taluka
            // a null id then passes the "0" checks below, since they test for null first.
            ModelSpinnerState modelSpinnerState = (ModelSpinnerState) spinner_state_name.getSelectedItem();
            if (modelSpinnerState != null) {
                fld_farmer_state = modelSpinnerState.getState_id();
            }
            ModelSpinnerDistrict modelSpinnerDistrict = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
            if (modelSpinnerDistrict != null) {
                fld_farmer_district = modelSpinnerDistrict.getDistrict_id();
            }
            ModelSpinnerTaluka selectedTaluka = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
            if (selectedTaluka != null) {
                fld_farmer_taluka = selectedTaluka.getTaluka_id();
            }
            PersonCategory personCategory = (PersonCategory) spinnerSpecialPersonCategory.getSelectedItem();
            if (personCategory != null) {
                fld_category_id = personCategory.getFld_category_id();
            }
            // A missing category becomes "" so the equals checks below cannot throw; both "" and
            // the placeholder "0" are rejected.
            fld_category_id = fld_category_id == null ? "" : fld_category_id;

            if (fld_farmer_name.length() == 0) {
                Toast.makeText(getActivity(), "Please Enter Farmer Name", Toast.LENGTH_SHORT).show();
            } else if (fld_farmer_address.length() == 0) {
                Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
            } else if (mobile.length() < 10) {
                et_mobile_no.requestFocus();
                ClassGlobal.showEditTextError(et_mobile_no, getString(R.string.msg_enter_valid_mobile_no));
            } else if (ClassGlobal.getEditTextError(et_mobile_no) != null) {
                et_mobile_no.requestFocus();
            } else if (altMobile.length() > 0 && altMobile.length() < 10) {
                et_mobile_no2.requestFocus();
                ClassGlobal.showEditTextError(et_mobile_no2, getString(R.string.msg_enter_valid_alt_mobile_no));
            } else if (mobile.equals(altMobile)) {
                et_mobile_no2.requestFocus();
                ClassGlobal.showEditTextError(et_mobile_no2, getString(R.string.msg_alt_mobile_cannot_be_same));
            } else if (ClassGlobal.getEditTextError(et_mobile_no2) != null) {
                et_mobile_no2.requestFocus();
            } else if (fld_farmer_email.length() > 0 && !fld_farmer_email.matches(regEx)) {
                Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
            } else if (fld_farmer_city.length() == 0) {
                et_village.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Village Name", Toast.LENGTH_SHORT).show();
            } else if (fld_farmer_state != null && fld_farmer_state.equals("0")) {
                Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
            } else if (fld_farmer_district != null && fld_farmer_district.equals("0")) {
                Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
            } else if (fld_farmer_taluka != null && fld_farmer_taluka.equals("0")) {
                Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
            } else if (fld_category_id.equals("0") || fld_category_id.equals("")) {
                Toast.makeText(getActivity(), "Please Select Person Category", Toast.LENGTH_SHORT).show();
            } else if (selectedProductId.isEmpty()) {
                Toast.makeText(getActivity(), "Please Select Products(उत्पादने)", Toast.LENGTH_SHORT).show();
            } else if (selectedCropId.isEmpty()) {
                Toast.makeText(getActivity(), "Please Select Land And Crop Details", Toast.LENGTH_SHORT).show();
            } else if (!isUpdate && etRemark.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
            } else if (!isUpdate && farmerImagePath.isEmpty()) {
                Toast.makeText(getActivity(), "Please Select Farmer Image", Toast.LENGTH_SHORT).show();
            } else if (isUpdate) {
                update_farmer_details(0, 0);
            } else {
                try {
                    // With a location already held, the add goes out at once. Otherwise the press
                    // is remembered in callSubmitFunction and a new location is requested, and
                    // onUpdateLoc submits when one arrives that geocodes to an address.
                    if (mLocation != null) {
                        addFarmer(mLocation.getLatitude(), mLocation.getLongitude());
                    } else {
                        callSubmitFunction = true;
                        if (locationHelper != null) locationHelper.requestLocationUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        // Each district carries its talukas, so picking one swaps talukaList for that district's
        // list without a request. setAdapter returns the taluka spinner to its first entry, the
        // placeholder. In update mode the saved taluka is then reselected; after the user picks
        // another district the saved id is not in the new list and the placeholder stays.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerDistrict modelSpinnerDistrict = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                if (modelSpinnerDistrict != null) {
                    talukaList.clear();
                    talukaList.addAll(modelSpinnerDistrict.getTalukaList());
                    arrayadapter_taluka.notifyDataSetChanged();
                    spinner_taluka_name.setAdapter(arrayadapter_taluka);
                }

                if (isUpdate) {
                    setTalukaSelected(fld_farmer_taluka);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A real state loads its districts from the server. The placeholder instead resets the
        // district list to its own placeholder and empties the talukas without a request. In
        // update mode, the selection made by setStateSelected reaches this listener and starts the
        // state, district, taluka chain of restores.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String state_id;

                ModelSpinnerState modelSpinnerState = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (modelSpinnerState != null) {
                    if (!modelSpinnerState.getState_id().equals("0")) {
                        state_id = modelSpinnerState.getState_id();
                        get_district_taluka(state_id);
                    } else {
                        districtList.clear();
                        talukaList.clear();
                        ArrayList<ModelSpinnerTaluka> modelSpinnerTaluka = new ArrayList<>();
                        modelSpinnerTaluka.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                        districtList.add(new ModelSpinnerDistrict("0", "Select District *", modelSpinnerTaluka));
                        arrayadapter_district.notifyDataSetChanged();
                        arrayadapter_taluka.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        et_mobile_no.addTextChangedListener(mobileTextWatcher);
        et_mobile_no2.addTextChangedListener(altMobileTextWatcher);
        ivFarmerImg.setOnClickListener(this);
        ivSelectFarmerImg.setOnClickListener(this);
    }

    /**
     * Validates the main number as it is typed and sets or clears the field error that the submit
     * button reads. Exactly 10 characters clears the error and asks the server whether the number
     * is registered, except in update mode while it still equals the saved number, which then must
     * be non-null. Typing "98765" leaves an error; the tenth digit starts the lookup. Any other
     * non-empty length shows the error, and an empty field clears it.
     */
    private final TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String mobileNo = editable.toString().trim();
            if (mobileNo.length() == 10) {
                ClassGlobal.removeEditTextError(et_mobile_no);

                if (!isUpdate || !fld_farmer_mobile.trim().equals(mobileNo)) {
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
     * Same rules for the second number, with one more checked first: a 10-character number equal
     * to the main field's text gets the same-number error and no server lookup. In update mode an
     * unchanged saved second number is not looked up.
     */
    private final TextWatcher altMobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String mobileNo = editable.toString().trim();
            if (mobileNo.length() == 10) {
                ClassGlobal.removeEditTextError(et_mobile_no2);

                if (et_mobile_no.getText().toString().equals(mobileNo)) {
                    ClassGlobal.showEditTextError(et_mobile_no2, getString(R.string.msg_alt_mobile_cannot_be_same));
                } else if (!isUpdate || !fld_farmer_mobile2.trim().equals(mobileNo)) {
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
     * Stops location updates started through the helper; in update mode there is no helper to
     * stop.
     */
    @Override
    public void onDestroy() {
        if (locationHelper != null) locationHelper.removeLocationUpdate();
        super.onDestroy();
    }

    /**
     * Posts user_id to get_state under a progress dialog and appends each returned fld_state_id
     * and fld_name after the placeholder. It then selects the passed farmer's state when one is
     * set, otherwise the geocoded state if the location arrived first. An empty array changes
     * nothing, and bad JSON is only logged.
     */
    private void getState() {
        final ProgressDialog dialog = ClassGlobal.showProgressDialog(getContext(), getString(R.string.msg_loading_please_wait));
        final String URL = ClassGlobal.Base_Url + "get_state";
        StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectState_data = jsonArray.getJSONObject(i);

                            stateList.add(new ModelSpinnerState(jsonObjectState_data.getString("fld_state_id"), jsonObjectState_data.getString("fld_name")));
                            spinner_state_name.setAdapter(arrayadapter_state);
                            arrayadapter_state.notifyDataSetChanged();
                        }


                        // The selection made by setStateSelected also reaches the state listener,
                        // which fetches that state's districts.
                        if (fld_farmer_state != null && !fld_farmer_state.equals("")) {
                            setStateSelected(fld_farmer_state);
                        } else if (spinner_state_name.getSelectedItemPosition() == 0 && !stateList.isEmpty()) {
                            int statePosition = getStatePosition(stateByGps);
                            if (statePosition > 0) {
                                spinner_state_name.setSelection(statePosition);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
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
        // Each attempt waits up to 25 seconds, with Volley's default retry count and backoff; the
        // other requests here use the same policy.
        sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ClassGlobal.getRequestQueue(getActivity());
        requestQueue.add(sr);

    }

    /**
     * Fetches person categories with no parameters and appends each fld_category_id and
     * fld_category_name after "Select Person Category". In update mode the saved category is
     * selected once all are added. A failed request shows an error, and bad JSON is only logged,
     * leaving just the placeholder.
     */
    private void getPersonCategory() {
        final ProgressDialog dialog1 = new ProgressDialog(getActivity());
        dialog1.setTitle(R.string.app_name);
        dialog1.setMessage("Loading please wait..");
        dialog1.setCancelable(false);
        dialog1.show();
        final String URL = ClassGlobal.Base_Url + "get_person_category";
        StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dialog1.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectpersoncate = jsonArray.getJSONObject(i);
                            categoryArrayList.add(new PersonCategory(jsonObjectpersoncate.getString("fld_category_id"), jsonObjectpersoncate.getString("fld_category_name")));
                            categoryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinnerSpecialPersonCategory.setAdapter(categoryArrayAdapter);
                        }

                        if (isUpdate) {
                            setSpecialCategorySelected(fld_category_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog1.dismiss();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ClassGlobal.getRequestQueue(getActivity());
        requestQueue.add(sr);
    }

    /**
     * Posts user_id and the chosen state's id to get_district_taluka and hands the raw reply to
     * ParseJSON_District_taluka. The progress dialog cannot be cancelled, so the form is blocked
     * until a reply or an error arrives.
     */
    private void get_district_taluka(final String str_state) {
        final ProgressDialog dialog1 = new ProgressDialog(getActivity());
        dialog1.setTitle(R.string.app_name);
        dialog1.setMessage("Loading please wait..");
        dialog1.setCancelable(false);
        dialog1.show();
        final String URL = ClassGlobal.Base_Url + "get_district_taluka";
        StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dialog1.dismiss();

                ParseJSON_District_taluka(result);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog1.dismiss();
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
        sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ClassGlobal.getRequestQueue(getActivity());
        requestQueue.add(sr);
    }

    /**
     * Expects an array of districts, each with fld_dist_id, fld_dist_name and a taluka array of
     * fld_taluka_id and fld_name. The district list is rebuilt only for a non-empty array, so an
     * empty reply keeps the earlier districts. Each district's taluka list starts with its own
     * placeholder, so the taluka spinner always opens on "Select Taluka *".
     */
    private void ParseJSON_District_taluka(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                districtList.clear();
                ArrayList<ModelSpinnerTaluka> modelSpinnerTaluka = new ArrayList<>();
                modelSpinnerTaluka.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                districtList.add(new ModelSpinnerDistrict("0", "Select District *", modelSpinnerTaluka));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectDistrict_taluka = jsonArray.getJSONObject(i);

                    JSONArray json_taluka_Array = jsonObjectDistrict_taluka.getJSONArray("taluka");
                    ArrayList<ModelSpinnerTaluka> talukaSub = new ArrayList<>();

                    talukaSub.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                    for (int j = 0; j < json_taluka_Array.length(); j++) {
                        talukaSub.add(new ModelSpinnerTaluka(json_taluka_Array.getJSONObject(j).getString("fld_taluka_id"), json_taluka_Array.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new ModelSpinnerDistrict(jsonObjectDistrict_taluka.getString("fld_dist_id"), jsonObjectDistrict_taluka.getString("fld_dist_name"), talukaSub));
                }
            }
            // Setting the adapter returns the spinner to position 0, which is why the saved or
            // geocoded district is selected afterwards.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);

            // In update mode the saved district is selected each time districts load, even after
            // the user picks another state; an id missing from the new list leaves the placeholder
            // selected.
            if (isUpdate) {
                setDistrictSelected(fld_farmer_district);
            } else if (!districtList.isEmpty()) {
                int distPosition = getDistPosition(distByGps);
                if (distPosition > 0) {
                    spinner_dist_name.setSelection(distPosition);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a new farmer through Retrofit as a multipart request: the text parts from
     * getInputParams plus the photo as the selfie_capture_image part. The mobile numbers are read
     * first because getInputParams sends mMobileNo and mMobileNo2. A coordinate of exactly 0 on
     * either axis counts as no location, and the user gets a dialog instead of a request.
     */
    private void addFarmer(double latitude, double longitude) {
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        mMobileNo = et_mobile_no.getText().toString().trim();
        mMobileNo2 = et_mobile_no2.getText().toString().trim();

        if ((latitude != 0) && (longitude != 0)) {

            Map<String, RequestBody> params = getInputParams(latitude, longitude);
            MultipartBody.Part farmerImgBodyPart = ClassGlobal.getMultipartBodyFromImgPath(farmerImagePath, "selfie_capture_image");
            Call<BaseRetroResponse<String>> call = RetrofitClient.getRetrofitAPI().addFarmer(params, farmerImgBodyPart);
            call.enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, retrofit2.Response<BaseRetroResponse<String>> response) {
                    progressDialog.dismiss();
                    // The user has left the screen: there is nothing to show the answer on.
                    if (!isAdded()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        // A true status carries the new record id as the result, which goes to
                        // UpdateBackgroundLocation before a GPS status update is sent.
                        if (response.body().status) {
                            dailyTranId = response.body().getResult();

                            UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                            UpdateGPSStatus.updateGpsStatus(getActivity());

                            // The local store is truncated only after a successful add, once
                            // getInputParams has already sent the route history read from it.
                            utilities.truncateDatabase();
                            // The coordinates are saved as floats under lastLatitude and
                            // lastLongitude, so the next add measures differenceByAndroid from
                            // here. A float keeps about seven significant digits, so 18.5204303 is
                            // stored as roughly 18.52043. commit writes synchronously, before the
                            // success dialog appears.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("gorura_biotech", getActivity().MODE_PRIVATE).edit();
                            editor.putFloat("lastLatitude", (float) latitude);
                            editor.putFloat("lastLongitude", (float) longitude);
                            editor.commit();

                            // Closing the success dialog pops this fragment off the back stack,
                            // returning to the previous screen.
                            ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), view -> getActivity().getSupportFragmentManager().popBackStack());

                            if (getActivity() != null) ClassGlobal.hideKeyboard(getActivity());
                        } else {
                            // A false status shows the message the server sent with it.
                            ClassGlobal.showErrorDialog(getActivity(), response.body().getMessage(), null);
                        }
                    } else {
                        // An HTTP error status or an empty body gets a generic internal-server
                        // message.
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    progressDialog.dismiss();
                    // After the user leaves the screen there is no activity to show the error on,
                    // so the failure is dropped.
                    if (!isAdded()) return;
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });

        } else {
            // The progress dialog opened above is closed before the location dialog, whose OK
            // button only closes it.
            progressDialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();

        }
    }

    /**
     * Builds the text parts for addFarmer, each wrapped by ClassGlobal.toRequestBody.
     * differenceByAndroid is the straight-line distance in metres from the point saved by the last
     * successful add, or 0.0 when none is saved, since an unset latitude reads as 0. A saved point
     * 0.01 degrees of latitude south of the current one gives about 1,110 metres.
     */
    protected Map<String, RequestBody> getInputParams(double latitude, double longitude) {
        Location last_location = new Location("");
        Location current_location = new Location("");
        current_location.setLatitude(latitude);
        current_location.setLongitude(longitude);
        SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", getActivity().MODE_PRIVATE);
        last_location.setLatitude(prefs.getFloat("lastLatitude", 0));
        last_location.setLongitude(prefs.getFloat("lastLongitude", 0));
        double differenceByAndroid = 0.0;
        if (last_location.getLatitude() != 0.0) {
            differenceByAndroid = last_location.distanceTo(current_location);
        }
        String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);
        Map<String, RequestBody> params = new HashMap<>();

        params.put("locationHistoryString", ClassGlobal.toRequestBody(utilities.getLocationRouteHistory()));
        params.put("fld_farmer_name", ClassGlobal.toRequestBody(fld_farmer_name));
        params.put("fld_address", ClassGlobal.toRequestBody(fld_farmer_address));
        params.put("user_id", ClassGlobal.toRequestBody(user_id));
        params.put("fld_category_id", ClassGlobal.toRequestBody(fld_category_id));
        params.put("state", ClassGlobal.toRequestBody(fld_farmer_state));
        params.put("district", ClassGlobal.toRequestBody(fld_farmer_district));
        params.put("taluka", ClassGlobal.toRequestBody(fld_farmer_taluka));
        params.put("fld_mobile_no", ClassGlobal.toRequestBody(mMobileNo));
        params.put("fld_mobile_no2", ClassGlobal.toRequestBody(mMobileNo2));
        // Total acreage goes out empty; acres travel per crop in selectedAcers instead.
        params.put("fld_total_acre", ClassGlobal.toRequestBody(""));
        params.put("fld_email_id", ClassGlobal.toRequestBody(fld_farmer_email));
        params.put("fld_village", ClassGlobal.toRequestBody(fld_farmer_city));
        params.put("selectedProductId", ClassGlobal.toRequestBody(selectedProductId));
        params.put("selectedCropId", ClassGlobal.toRequestBody(selectedCropId));
        params.put("selectedAcers", ClassGlobal.toRequestBody(selectedAcers));
        params.put("selectedIrrigationId", ClassGlobal.toRequestBody(selectedIrrigationId));
        params.put("selectedCattleId", ClassGlobal.toRequestBody(selectedCattleId));
        params.put("selectedCattleCount", ClassGlobal.toRequestBody(selectedCattleCount));
        params.put("currentProductUsed", ClassGlobal.toRequestBody(fld_used_product));
        params.put("latitude", ClassGlobal.toRequestBody(String.valueOf(latitude)));
        params.put("longitude", ClassGlobal.toRequestBody(String.valueOf(longitude)));
        // These read the tracker held by ActHome, so this screen relies on ActHome.gpsTracker
        // being set.
        params.put("networkLatitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getNetworkLatitude())));
        params.put("networkLongitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getNetworkLongitude())));
        params.put("gpsLatitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getGPSLatitude())));
        params.put("gpsLongitude", ClassGlobal.toRequestBody(String.valueOf(ActHome.gpsTracker.getGPSLongitude())));
        params.put("differenceByAndroid", ClassGlobal.toRequestBody(String.valueOf(differenceByAndroid)));
        // The optional text fields are sent untrimmed, exactly as typed.
        params.put("contactPersonName", ClassGlobal.toRequestBody(etContactPersonName.getText().toString()));
        params.put("meetingLocation", ClassGlobal.toRequestBody(etMeetingLocation.getText().toString()));
        params.put("marketNearby", ClassGlobal.toRequestBody(etMarketNearby.getText().toString()));
        params.put("aadhaarNo", ClassGlobal.toRequestBody(etAadhaarCard.getText().toString()));
        params.put("remark", ClassGlobal.toRequestBody(etRemark.getText().toString()));
        params.put("geoAddress", ClassGlobal.toRequestBody(geoAddress));
        params.put("strNetworkInfo", ClassGlobal.toRequestBody(NetworkUtils.getNetworkInfo(getActivity())));
        params.put("strBatteryInfo", ClassGlobal.toRequestBody(String.valueOf(BatteryUtils.getBatteryPercentage(getActivity()))));

        return params;
    }

    private void submit_farmer_details(final double latitude, final double longitude) {

        final ProgressDialog dialog1 = new ProgressDialog(getActivity());
        dialog1.setTitle(R.string.app_name);
        dialog1.setMessage("Loading please wait..");
        dialog1.setCancelable(false);
        dialog1.show();
        mMobileNo = et_mobile_no.getText().toString().trim();
        mMobileNo2 = et_mobile_no2.getText().toString().trim();

        if ((latitude != 0) && (longitude != 0)) {

            final String URL = ClassGlobal.Base_Url + "add_farmer_details";
            // Post params to be sent to the server
            StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    dialog1.dismiss();
                    if (!isAdded()) return;

                    try {
                        // Status comes as "<status>-<generated id>"
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("status");
                        String[] status_generatedId = status.split("-");
                        if (status_generatedId[0].equals("success")) {
                            dailyTranId = status_generatedId[1];
                            UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                            utilities.truncateDatabase();

                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("gorura_biotech", getActivity().MODE_PRIVATE).edit();
                            editor.putFloat("lastLatitude", (float) latitude);
                            editor.putFloat("lastLongitude", (float) longitude);
                            editor.commit();

                            ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), view -> getActivity().getSupportFragmentManager().popBackStack());

                            ClassGlobal.hideKeyboard(getActivity());

                        } else if (status_generatedId[0].equals("already_exists_mobile")) {
                            ClassGlobal.showErrorDialog(getActivity(), "Farmer entered mobile No. is exits.....!", null);
                        } else {
                            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog1.dismiss();
                    if (!isAdded()) return;

                    ClassGlobal.showResponseError(getActivity(), error, null);

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Location last_location = new Location("");
                    Location current_location = new Location("");
                    current_location.setLatitude(latitude);
                    current_location.setLongitude(longitude);
                    SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", getActivity().MODE_PRIVATE);
                    last_location.setLatitude(prefs.getFloat("lastLatitude", 0));
                    last_location.setLongitude(prefs.getFloat("lastLongitude", 0));
                    double differenceByAndroid = 0.0;
                    if (last_location.getLatitude() != 0.0) {
                        differenceByAndroid = last_location.distanceTo(current_location);
                    }
                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("locationHistoryString", utilities.getLocationRouteHistory());
                    params.put("fld_farmer_name", fld_farmer_name);
                    params.put("fld_address", fld_farmer_address);
                    params.put("user_id", user_id);
                    params.put("fld_category_id", fld_category_id);
                    params.put("state", fld_farmer_state);
                    params.put("district", fld_farmer_district);
                    params.put("taluka", fld_farmer_taluka);
                    params.put("fld_mobile_no", mMobileNo);
                    params.put("fld_mobile_no2", mMobileNo2);
                    params.put("fld_total_acre", "");
                    params.put("fld_email_id", fld_farmer_email);
                    params.put("fld_village", fld_farmer_city);
                    params.put("selectedProductId", selectedProductId);
                    params.put("selectedCropId", selectedCropId);
                    params.put("selectedAcers", selectedAcers);
                    params.put("selectedIrrigationId", selectedIrrigationId);
                    params.put("selectedCattleId", selectedCattleId);
                    params.put("selectedCattleCount", selectedCattleCount);
                    params.put("currentProductUsed", fld_used_product);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                    params.put("contactPersonName", etContactPersonName.getText().toString());
                    params.put("meetingLocation", etMeetingLocation.getText().toString());
                    params.put("marketNearby", etMarketNearby.getText().toString());
                    params.put("aadhaarNo", etAadhaarCard.getText().toString());
                    params.put("remark", etRemark.getText().toString());
                    params.put("geoAddress", geoAddress);
                    params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
                    params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));


                    return params;
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = ClassGlobal.getRequestQueue(getActivity());
            requestQueue.add(sr);
        } else {
            dialog1.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();

        }
    }

    /**
     * Posts the edited farmer to update_farmer_details through Volley, keyed by farmerID, reusing
     * the same form fields and selection strings as an add.
     */
    private void update_farmer_details(final double latitude, final double longitude) {
        final ProgressDialog dialog1 = ClassGlobal.showProgressDialog(getActivity(), "Loading please wait..");
        final String URL = ClassGlobal.Base_Url + "update_farmer_details";
        // Post params to be sent to the server
        StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dialog1.dismiss();
                if (!isAdded()) return;
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String status = responseObject.getString("status");
                    // Only "success" and "already_mobile_exists" show a message; any other status
                    // only closes the progress dialog, leaving the form open. Success pops this
                    // fragment once its dialog is closed.
                    if (status.equals("success")) {
                        ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_updated), view -> {
                            getActivity().getSupportFragmentManager().popBackStack();
                        });
                        ClassGlobal.hideKeyboard(getActivity());
                    } else if (status.equals("already_mobile_exists")) {
                        ClassGlobal.showErrorDialog(getActivity(), "Entered mobile No. already exists..", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ClassGlobal.showErrorDialog(getActivity(), "Invalid response", null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog1.dismiss();
                if (!isAdded()) return;
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Location last_location = new Location("");
                Location current_location = new Location("");
                current_location.setLatitude(latitude);
                current_location.setLongitude(longitude);
                SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", getActivity().MODE_PRIVATE);
                last_location.setLatitude(prefs.getFloat("lastLatitude", 0));
                last_location.setLongitude(prefs.getFloat("lastLongitude", 0));
                double differenceByAndroid = 0.0;
                if (last_location.getLatitude() != 0.0) {
                    differenceByAndroid = last_location.distanceTo(current_location);
                }

                Map<String, String> params = new HashMap<>();
                // Unlike an add, the update reads the mobile numbers straight from the fields and
                // uses shorter keys such as farmer_name and mobile_no; it sends no geocoded
                // address, network or battery data.
                String locationRouteHistory = utilities.getLocationRouteHistory();
                params.put("farmerID", fld_farmer_id);
                params.put("locationHistoryString", locationRouteHistory);
                params.put("farmer_name", fld_farmer_name);
                params.put("address", fld_farmer_address);
                params.put("user_id", user_id);
                params.put("category_id", fld_category_id);
                params.put("state", fld_farmer_state);
                params.put("district", fld_farmer_district);
                params.put("taluka", fld_farmer_taluka);
                params.put("mobile_no", et_mobile_no.getText().toString().trim());
                params.put("mobile_no2", et_mobile_no2.getText().toString().trim());
                params.put("fld_total_acre", "");
                params.put("email_id", fld_farmer_email);
                params.put("village", fld_farmer_city);
                params.put("selectedProductId", selectedProductId);
                params.put("selectedCropId", selectedCropId);
                params.put("selectedAcers", selectedAcers);
                params.put("selectedIrrigationId", selectedIrrigationId);
                params.put("selectedCattleId", selectedCattleId);
                params.put("selectedCattleCount", selectedCattleCount);
                params.put("currentProductUsed", fld_used_product);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                params.put("contactPersonName", etContactPersonName.getText().toString());
                params.put("meetingLocation", etMeetingLocation.getText().toString());
                params.put("marketNearby", etMarketNearby.getText().toString());
                params.put("aadhaarNo", etAadhaarCard.getText().toString());
                params.put("remark", etRemark.getText().toString());
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ClassGlobal.getRequestQueue(getActivity());
        requestQueue.add(sr);
    }

    /**
     * Loads four lookup lists from one reply: cropDetailsData, cattleDetailsData,
     * irrigationDetailsData and productDetailsData. Each list is cleared and parsed in its own
     * try, so a missing or bad array leaves only that list empty while the others still fill. A
     * reply that is not a JSON object leaves every list as it was.
     */
    private void getCropAndIrigationDetails() {
        final ProgressDialog dialog1 = new ProgressDialog(getActivity());
        dialog1.setTitle(R.string.app_name);
        dialog1.setMessage("Loading please wait..");
        dialog1.setCancelable(false);
        dialog1.show();
        final String URL = ClassGlobal.Base_Url + "getCropAndIrigationDetails";
        StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dialog1.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    arrayListCropDetailsLand.clear();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("cropDetailsData");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectCropDataItem = jsonArray.getJSONObject(i);
                            arrayListCropDetailsLand.add(new CropDetails(jsonObjectCropDataItem.getString("fld_crop_id"), jsonObjectCropDataItem.getString("fld_crop_name")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    arrayListCropDetailsCattle.clear();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("cattleDetailsData");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectCattleItem = jsonArray.getJSONObject(i);
                            arrayListCropDetailsCattle.add(new CropDetails(jsonObjectCattleItem.getString("fld_crop_id"), jsonObjectCattleItem.getString("fld_crop_name")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    arrayListIrrigationDetails.clear();
                    try {
                        JSONArray jsonArrayIrrigation = jsonObject.getJSONArray("irrigationDetailsData");
                        // The irrigation placeholder is added only once its array is found, so a
                        // reply without irrigation types leaves that list empty.
                        arrayListIrrigationDetails.add(new IrrigationDetails("0", "Select Type"));
                        for (int i = 0; i < jsonArrayIrrigation.length(); i++) {
                            JSONObject jsonObjectIrrigationData = jsonArrayIrrigation.getJSONObject(i);
                            arrayListIrrigationDetails.add(new IrrigationDetails(jsonObjectIrrigationData.getString("fld_id"), jsonObjectIrrigationData.getString("fld_irrigation_name")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    arrayListProductDetails.clear();
                    try {
                        JSONArray jsonArrayProduct = jsonObject.getJSONArray("productDetailsData");
                        for (int i = 0; i < jsonArrayProduct.length(); i++) {
                            JSONObject jsonObjectProductData = jsonArrayProduct.getJSONObject(i);
                            arrayListProductDetails.add(new ProductDetails(jsonObjectProductData.getString("fld_product_id"), jsonObjectProductData.getString("fld_product_name")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each restore runs only when its list came back non-empty, so an update whose
                // lookups failed keeps the default summary labels.
                if (arrayListProductDetails.size() > 0) {
                    try {
                        // In update mode the adapters are built here, before any dialog is opened.
                        // They wrap the same selection arrays, so setProductSelected,
                        // setCropSelected and setCattleSelected can restore the saved choices and
                        // their summary text straight away. Their dialogs later reopen on the choices
                        // last confirmed with OK.
                        if (isUpdate) {
                            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListProductDetails, sparseBooleanArrayProduct);
                            setProductSelected(fld_product_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (arrayListCropDetailsLand.size() > 0) {
                    try {
                        if (isUpdate) {
                            recyclerViewAdapterLand = new RecyclerViewAdapterCrop(getActivity(), arrayListCropDetailsLand, sparseBooleanArrayLand, arrayListIrrigationDetails);
                            setCropSelected(fld_crop_id, fld_acre, fld_irrigation_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (arrayListCropDetailsCattle.size() > 0) {
                    try {
                        if (isUpdate) {
                            recyclerViewAdapterCattle = new RecyclerViewAdapterCattle(getActivity(), arrayListCropDetailsCattle, sparseBooleanArrayCattle);
                            setCattleSelected(cattleId, cattleCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog1.dismiss();
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ClassGlobal.getRequestQueue(getActivity());
        requestQueue.add(sr);
    }

    /**
     * Opens a checklist of land crops, each row with an acre box and an irrigation spinner, plus a
     * running acre total. A new adapter is built on every open, but it wraps the same
     * sparseBooleanArrayLand and CropDetails rows, so ticks, acres and irrigation types carry over
     * between opens. Cancel closes without touching the id strings; OK validates each ticked row
     * and rebuilds the label and the three parallel strings.
     */
    private void openMultiSelectionDialogLandDetails(final TextView textViewSpinner) {
        try {
            recyclerViewAdapterLand = new RecyclerViewAdapterCrop(getActivity(), arrayListCropDetailsLand, sparseBooleanArrayLand, arrayListIrrigationDetails);

            final Dialog dialogMultiSelect = new Dialog(getActivity());
            dialogMultiSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMultiSelect.setContentView(R.layout.xml_popup_spinner_multiselect);
            // Touching outside does not close the dialog, so it ends through OK, Cancel or the
            // back button.
            dialogMultiSelect.setCanceledOnTouchOutside(false);

            RecyclerView recyclerView = dialogMultiSelect.findViewById(R.id.rv_crop);
            TextView tvOk = dialogMultiSelect.findViewById(R.id.tv_ok);
            TextView tvCancel = dialogMultiSelect.findViewById(R.id.tv_cancel);
            TextView tvPopupTitle = dialogMultiSelect.findViewById(R.id.tv_popupTitle);

            // All three dialogs share one layout; only this one shows the total-acre row.
            dialogMultiSelect.findViewById(R.id.llTotalAcer).setVisibility(View.VISIBLE);
            // tvTotalAcer is a fragment field so the row listeners in RecyclerViewAdapterCrop can
            // update it; from here on it points at this dialog's label.
            tvTotalAcer = dialogMultiSelect.findViewById(R.id.tvTotalAcer);
            tvPopupTitle.setText("SELECT LAND AND CROP DETAILS");

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMultiSelect.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The getter returns the object the adapter was built with, so the field
                        // and the adapter keep sharing one array.
                        sparseBooleanArrayLand = recyclerViewAdapterLand.getSparseBooleanArrayselectedItems();
                        String str_crop = "";
                        int key = 0;
                        // SparseBooleanArray keeps its keys in ascending order, so the strings
                        // follow list order rather than tick order. Because only ticked rows are
                        // stored, i == 0 marks the first ticked row and starts each string afresh.
                        for (int i = 0; i < sparseBooleanArrayLand.size(); i++) {
                            key = sparseBooleanArrayLand.keyAt(i);
                            // A negative key cannot index the row list, so it is dropped.
                            if (key < 0) {
                                sparseBooleanArrayLand.delete(key);
                            } else {
                                String crop = arrayListCropDetailsLand.get(key).getFld_crop_name();
                                String crop_id = arrayListCropDetailsLand.get(key).getFld_crop_id();
                                String acer = arrayListCropDetailsLand.get(key).getAcer();
                                String irrigationid = arrayListCropDetailsLand.get(key).getFld_irrigation_id();
                                // A row whose spinner never reported a choice has no irrigation
                                // id; it is treated as the placeholder and rejected below.
                                if (irrigationid == null) {
                                    irrigationid = "0";
                                }
                                acer = acer != null ? acer.trim() : "";
                                // A ticked row with blank acres or no irrigation type shows a
                                // message and returns with the dialog still open, so the user can
                                // correct the row and press OK again.
                                if (acer.isEmpty()) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Acer Count ..!", Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (irrigationid.equalsIgnoreCase("0")) {
                                    Toast.makeText(getActivity(), "Please Enter Irrigation Type ..!", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Ticking Wheat with "2" acres and type 3, then Cotton with "1.5"
                                // and type 1, where their ids are 4 and 7, gives the label "Wheat
                                // (2), Cotton (1.5)" and the strings "4,7", "2,1.5" and "3,1".
                                if (i == 0) {
                                    str_crop = crop + " (" + acer + ")";
                                    selectedCropId = crop_id;
                                    selectedAcers = acer;
                                    selectedIrrigationId = irrigationid;
                                } else {
                                    str_crop = str_crop + ", " + crop + " (" + acer + ")";
                                    selectedCropId = selectedCropId + "," + crop_id;
                                    selectedAcers = selectedAcers + "," + acer;
                                    selectedIrrigationId = selectedIrrigationId + "," + irrigationid;
                                }
                            }
                        }
                        try {
                            // With nothing ticked, all three strings are cleared, so the submit
                            // check asks for land and crop details again.
                            if (sparseBooleanArrayLand.size() > 0) {
                                textViewSpinner.setText(str_crop);
                            } else {
                                sparseBooleanArrayLand.clear();
                                selectedCropId = selectedAcers = selectedIrrigationId = "";
                                textViewSpinner.setText("Select Crop *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogMultiSelect.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogMultiSelect.dismiss();
                    }

                }
            });

            // Rows are attached only when crops were loaded; otherwise the dialog opens empty and
            // OK clears the selection.
            if (arrayListCropDetailsLand.size() > 0) {
                try {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(recyclerViewAdapterLand);
                    recyclerViewAdapterLand.notifyDataSetChanged();
                    if (isUpdate) {
                        setCropSelected(fld_crop_id, fld_acre, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The full-width size is copied onto the window after show, so the dialog spans the
            // screen width.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialogMultiSelect.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialogMultiSelect.show();
            // The total is filled in once the dialog is shown, from the rows already ticked, so a
            // reopened dialog starts with the right sum.
            tvTotalAcer.setText(String.valueOf(recyclerViewAdapterLand.calculateTotalAcer()));
            dialogMultiSelect.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as the land dialog for cattle rows, with a count box in place of acres and no
     * irrigation type or total. OK requires a non-empty count for every ticked row and rebuilds
     * selectedCattleId and selectedCattleCount as parallel comma lists.
     */
    private void openMultiSelectionDialogCattle(final TextView textViewSpinner) {
        try {
            recyclerViewAdapterCattle = new RecyclerViewAdapterCattle(getActivity(), arrayListCropDetailsCattle, sparseBooleanArrayCattle);

            final Dialog dialogMultiSelect = new Dialog(getActivity());
            dialogMultiSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMultiSelect.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogMultiSelect.setCanceledOnTouchOutside(false);

            RecyclerView recyclerView = dialogMultiSelect.findViewById(R.id.rv_crop);
            TextView tvOk = dialogMultiSelect.findViewById(R.id.tv_ok);
            TextView tvCancel = dialogMultiSelect.findViewById(R.id.tv_cancel);
            TextView tvPopupTitle = dialogMultiSelect.findViewById(R.id.tv_popupTitle);
            tvPopupTitle.setText("SELECT CATTLE");

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMultiSelect.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        sparseBooleanArrayCattle = recyclerViewAdapterCattle.getSparseBooleanArrayselectedItems();
                        String str_crop = "";
                        int key = 0;
                        for (int i = 0; i < sparseBooleanArrayCattle.size(); i++) {
                            key = sparseBooleanArrayCattle.keyAt(i);
                            if (key < 0) {
                                sparseBooleanArrayCattle.delete(key);
                            } else {
                                String crop = arrayListCropDetailsCattle.get(key).getFld_crop_name();
                                String crop_id = arrayListCropDetailsCattle.get(key).getFld_crop_id();
                                String acer = arrayListCropDetailsCattle.get(key).getAcer();

                                // A blank count stops OK with a message and keeps the dialog open
                                // for correction.
                                acer = acer != null ? acer.trim() : "";
                                if (acer.isEmpty()) {
                                    Toast.makeText(getActivity(), "Please Enter Valid Count ..!", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Ticking Cows with "3" and Goats with "5", where their ids are 2
                                // and 6, gives "Cows (3), Goats (5)", "2,6" and "3,5".
                                if (i == 0) {
                                    str_crop = crop + " (" + acer + ")";
                                    selectedCattleId = crop_id;
                                    selectedCattleCount = acer;
                                } else {
                                    str_crop = str_crop + ", " + crop + " (" + acer + ")";
                                    selectedCattleId = selectedCattleId + "," + crop_id;
                                    selectedCattleCount = selectedCattleCount + "," + acer;
                                }
                            }
                        }
                        try {
                            // With nothing ticked, both cattle strings are cleared and the label
                            // returns to "Select Cattle *".
                            if (sparseBooleanArrayCattle.size() > 0) {
                                textViewSpinner.setText(str_crop);
                            } else {
                                sparseBooleanArrayCattle.clear();
                                selectedCattleId = selectedCattleCount = "";
                                textViewSpinner.setText("Select Cattle *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogMultiSelect.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogMultiSelect.dismiss();
                    }

                }
            });

            if (arrayListCropDetailsCattle.size() > 0) {
                try {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(recyclerViewAdapterCattle);
                    recyclerViewAdapterCattle.notifyDataSetChanged();
                    if (isUpdate) {
                        // The dialog opens on the cattle last confirmed with OK, in the saved
                        // ", " form that setCattleSelected reads.
                        sparseBooleanArrayCattle.clear();
                        setCattleSelected(selectedCattleId.replace(",", ", "), selectedCattleCount.replace(",", ", "));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialogMultiSelect.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialogMultiSelect.show();
            dialogMultiSelect.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checklist of products with no extra inputs, where a tap anywhere on a row toggles it. OK
     * joins the ticked products' names for the label and their ids into selectedProductId; with
     * none ticked the id string is cleared, so the submit check asks for products.
     */
    private void openMultiSelectionDialogProduct(final TextView textViewSpinner) {
        try {
            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListProductDetails, sparseBooleanArrayProduct);

            final Dialog dialogMultiSelect = new Dialog(getActivity());
            dialogMultiSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMultiSelect.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogMultiSelect.setCanceledOnTouchOutside(false);

            RecyclerView recyclerView = dialogMultiSelect.findViewById(R.id.rv_crop);
            TextView tvOk = dialogMultiSelect.findViewById(R.id.tv_ok);
            TextView tvCancel = dialogMultiSelect.findViewById(R.id.tv_cancel);
            TextView tvPopupTitle = dialogMultiSelect.findViewById(R.id.tv_popupTitle);
            tvPopupTitle.setText("SELECT PRODUCT (उत्पादने)");

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMultiSelect.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String str_product = "";
                        int key;
                        // The adapter's array is the same object as sparseBooleanArrayProduct, and
                        // its keys come back in list order.
                        sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                        for (int i = 0; i < sparseBooleanArrayProduct.size(); i++) {
                            key = sparseBooleanArrayProduct.keyAt(i);
                            if (key < 0) {
                                sparseBooleanArrayProduct.delete(key);
                            } else {
                                String product_name = arrayListProductDetails.get(key).getFld_product_name();
                                String product_id = arrayListProductDetails.get(key).getFld_product_id();
                                // i == 0 starts both strings; later ticked rows append ", name" to
                                // the label and ",id" to selectedProductId, so products 3 and 5
                                // give "3,5".
                                if (i == 0) {
                                    str_product = product_name;
                                    selectedProductId = product_id;
                                } else {
                                    str_product = str_product + ", " + product_name;
                                    selectedProductId = selectedProductId + "," + product_id;
                                }
                            }
                        }
                        try {
                            // The label shows names joined by ", " whenever at least one product
                            // stays ticked.
                            if (sparseBooleanArrayProduct.size() > 0) {
                                textViewSpinner.setText(str_product);
                            } else {
                                sparseBooleanArrayProduct.clear();
                                selectedProductId = "";
                                textViewSpinner.setText("Select Suggested Product (उत्पादने) *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogMultiSelect.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogMultiSelect.dismiss();
                    }

                }
            });

            if (arrayListProductDetails.size() > 0) {
                try {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(recyclerViewAdapterProduct);
                    recyclerViewAdapterProduct.notifyDataSetChanged();
                    if (isUpdate) {
                        // The dialog opens on the products last confirmed with OK.
                        sparseBooleanArrayProduct.clear();
                        setProductSelected(selectedProductId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialogMultiSelect.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialogMultiSelect.show();
            dialogMultiSelect.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the select-image view opens the camera, and only when CameraUtils.checkPermissions
     * succeeds. The isReturnResult extra is passed to ActCamera, and the photo path comes back to
     * imagePickerActResultLauncher as the imagePath extra.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivSelectFarmerImg) {
            if (CameraUtils.checkPermissions(getActivity())) {
                Intent intent = new Intent(getActivity(), ActCamera.class);
                intent.putExtra("isReturnResult", true);
                imagePickerActResultLauncher.launch(intent);
            }
        }
    }

    /**
     * Asks the server whether the number in the given field is already registered, showing that
     * field's progress bar meanwhile and sending type "1" with the trimmed number. A true status
     * puts the server's message on the field as an error, which makes the submit button refuse;
     * false leaves the field as it is. A failed request shows an error instead.
     */
    private void checkMobileNoExist(EditText etMobileNo, ProgressBar mobileNoProgressBar) {
        mobileNoProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("mobileNo", etMobileNo.getText().toString().trim());
        Call<BaseRetroResponse> call = RetrofitClient.getRetrofitAPI().isMobileNoRegistered(params);

        call.enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                mobileNoProgressBar.setVisibility(View.GONE);
                // A successful HTTP status with an empty body also counts as an invalid response.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getStatus()) {
                        ClassGlobal.showEditTextError(etMobileNo, response.body().getMessage());
                    }
                } else {
                    ClassGlobal.showErrorDialog(getContext(), "Invalid response", null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                mobileNoProgressBar.setVisibility(View.GONE);
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });

    }

    /**
     * Receives progress and results from MyLocationHelper: shows the location progress row on
     * start, hides it on update or completion, and uses each update either to send a pending add
     * or to prefill the form.
     */
    private final MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onStartLoc() {
            Log.i(TAG, "onStartLoc: ");
            llLocationProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUpdateLoc(Location location) {
            // Every update replaces mLocation. If reverse geocoding finds no address the method
            // stops even with a submit pending; callSubmitFunction then stays set, so the next
            // update that does resolve sends the farmer.
            llLocationProgress.setVisibility(View.GONE);
            mLocation = location;
            Address address = ClassGlobal.getAddress(getContext(), mLocation);
            if (address == null) return;

            String addressText = ClassGlobal.getStringAddress(address);
            Log.i(TAG, "Address: " + addressText);
            // A pending submit is sent with this location and the form is left as typed. Otherwise
            // the state spinner is set when states are loaded, and each update overwrites village
            // and address with the geocoded locality and full address.
            if (callSubmitFunction) {
                addFarmer(mLocation.getLatitude(), mLocation.getLongitude());
                callSubmitFunction = false;
            } else {
                stateByGps = address.getAdminArea();
                distByGps = address.getSubAdminArea();
                if (!stateList.isEmpty()) {
                    int statePosition = getStatePosition(stateByGps);
                    if (statePosition > 0) {
                        spinner_state_name.setSelection(statePosition);
                    }
                }
                et_village.setText(address.getLocality());
                et_address.setText(addressText);
            }
        }

        @Override
        public void onCompleteLoc() {
            llLocationProgress.setVisibility(View.GONE);
            Log.i(TAG, "onCompleteLoc: ");
        }
    };

    /**
     * Finds a state by trimmed, case-insensitive name, starting at 1 to skip the placeholder. It
     * returns 0 for a null or unmatched name, which callers treat as leaving the selection alone;
     * "maharashtra" matches a list entry " Maharashtra".
     */
    private int getStatePosition(String stateName) {
        if (stateName == null) return 0;
        for (int i = 1; i < stateList.size(); i++) {
            if (stateList.get(i).getState_name().trim().equalsIgnoreCase(stateName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup for districts, with the list names trimmed and compared ignoring case. There is
     * no null check, but equalsIgnoreCase returns false for null, so a missing name also yields 0.
     */
    private int getDistPosition(String districtName) {
        for (int i = 1; i < districtList.size(); i++) {
            if (districtList.get(i).getDistrict_name().trim().equalsIgnoreCase(districtName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Ticks every product whose id is in the comma list, then rebuilds selectedProductId and the
     * product label from all ticked rows. Ids are split on a bare comma and compared exactly, so
     * "3,5" ticks both products while "3, 5" leaves " 5" unmatched. Ticks add to any already set,
     * which is why the product dialog clears first.
     */
    public void setProductSelected(String product_id) {
        if (product_id != null) {
            String[] prd_id_array = product_id.split(",");
            for (int j = 0; j < prd_id_array.length; j++) {
                for (int i = 0; i < arrayListProductDetails.size(); i++) {
                    if (arrayListProductDetails.get(i).getFld_product_id().equals(prd_id_array[j])) {
                        sparseBooleanArrayProduct.put(i, true);
                    }
                }
            }

            try {
                String str_product = "";
                // recyclerViewAdapterProduct must already exist and wrap
                // sparseBooleanArrayProduct; when it is null, the ticks are set but the label and
                // string are not rebuilt.
                sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                int key;
                for (int i = 0; i < sparseBooleanArrayProduct.size(); i++) {
                    key = sparseBooleanArrayProduct.keyAt(i);
                    if (key < 0) {
                        sparseBooleanArrayProduct.delete(key);
                    } else {
                        String product_name = arrayListProductDetails.get(key).getFld_product_name();
                        String product_id1 = arrayListProductDetails.get(key).getFld_product_id();
                        if (i == 0) {
                            str_product = product_name;
                            selectedProductId = product_id1;
                        } else {
                            str_product = str_product + ", " + product_name;
                            selectedProductId = selectedProductId + "," + product_id1;
                        }
                    }
                }
                try {
                    if (sparseBooleanArrayProduct.size() > 0) {
                        tvProduct.setText(str_product);
                    } else {
                        sparseBooleanArrayProduct.clear();
                        tvProduct.setText("Select Suggested Product (उत्पादने) *");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Restores saved crop choices. Ids, acres and irrigation ids arrive as parallel lists split on
     * ", ", and each matching row is ticked and given its acre and irrigation id, then the strings
     * are rebuilt with a bare comma: "4, 7", "2, 1.5" and "3, 1" give "4,7", "2,1.5" and "3,1". A
     * null acre or irrigation list throws before any row is ticked; a list shorter than the ids
     * stops part way, and the exception is only logged.
     */
    public void setCropSelected(String crop_id, String acer, String irrigationid) {
        if (crop_id != null) {

            String[] crp_id_array;
            String[] acer_array;
            String[] irrigationid_array;
            try {
                crp_id_array = crop_id.split(", ");
                acer_array = acer.split(", ");
                irrigationid_array = irrigationid.split(", ");
                int key = 0;
                for (int j = 0; j < crp_id_array.length; j++) {
                    for (int i = 0; i < arrayListCropDetailsLand.size(); i++) {
                        if (arrayListCropDetailsLand.get(i).getFld_crop_id().equals(crp_id_array[j])) {
                            sparseBooleanArrayLand.put(i, true);
                            arrayListCropDetailsLand.get(i).setAcer(acer_array[j]);
                            arrayListCropDetailsLand.get(i).setFld_irrigation_id(irrigationid_array[j]);
                        }
                    }
                }

                try {
                    String str_crop = "";
                    // recyclerViewAdapterLand must already wrap sparseBooleanArrayLand for this
                    // rebuild to see the rows just ticked.
                    sparseBooleanArrayLand = recyclerViewAdapterLand.getSparseBooleanArrayselectedItems();

                    for (int i = 0; i < sparseBooleanArrayLand.size(); i++) {
                        key = sparseBooleanArrayLand.keyAt(i);
                        if (key < 0) {
                            sparseBooleanArrayLand.delete(key);
                        } else {
                            String crop = arrayListCropDetailsLand.get(key).getFld_crop_name();
                            String crop_id1 = arrayListCropDetailsLand.get(key).getFld_crop_id();
                            String acer_descri = arrayListCropDetailsLand.get(key).getAcer();
                            String irrigation_descri = arrayListCropDetailsLand.get(key).getFld_irrigation_id();

                            acer_descri = acer_descri != null ? acer_descri.trim() : "";
                            // A ticked row without acres stops the rebuild with a message, and the
                            // label is not updated.
                            if (acer_descri.isEmpty()) {
                                Toast.makeText(getActivity(), "Please Enter Valid Acer Count ..!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (i == 0) {
                                str_crop = crop + " (" + acer_descri + ")";
                                selectedCropId = crop_id1;
                                selectedAcers = acer_descri;
                                selectedIrrigationId = irrigation_descri;
                            } else {
                                str_crop = str_crop + ", " + crop + " (" + acer_descri + ")";
                                selectedCropId = selectedCropId + "," + crop_id1;
                                selectedAcers = selectedAcers + "," + acer_descri;
                                selectedIrrigationId = selectedIrrigationId + "," + irrigation_descri;
                            }
                        }
                    }

                    try {
                        if (sparseBooleanArrayLand.size() > 0) {
                            tvCrop.setText(str_crop);
                        } else {
                            sparseBooleanArrayLand.clear();
                            tvCrop.setText("Select Crop *");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores cattle choices the same way: ids and counts split on ", ", matching rows ticked
     * with their count, then selectedCattleId and selectedCattleCount rebuilt with a bare comma,
     * so "2, 6" and "3, 5" become "2,6" and "3,5". recyclerViewAdapterCattle must already wrap
     * sparseBooleanArrayCattle for the label to update.
     */
    public void setCattleSelected(String cattle_id, String count) {
        if (cattle_id != null) {

            String[] cattleIdArray;
            String[] countArray;

            try {
                cattleIdArray = cattle_id.split(", ");
                countArray = count.split(", ");
                int key = 0;
                for (int j = 0; j < cattleIdArray.length; j++) {
                    for (int i = 0; i < arrayListCropDetailsCattle.size(); i++) {
                        if (arrayListCropDetailsCattle.get(i).getFld_crop_id().equals(cattleIdArray[j])) {
                            sparseBooleanArrayCattle.put(i, true);
                            arrayListCropDetailsCattle.get(i).setAcer(countArray[j]);
                        }
                    }
                }

                try {
                    String str_crop = "";
                    sparseBooleanArrayCattle = recyclerViewAdapterCattle.getSparseBooleanArrayselectedItems();

                    for (int i = 0; i < sparseBooleanArrayCattle.size(); i++) {
                        key = sparseBooleanArrayCattle.keyAt(i);
                        if (key < 0) {
                            sparseBooleanArrayCattle.delete(key);
                        } else {
                            String crop = arrayListCropDetailsCattle.get(key).getFld_crop_name();
                            String crop_id1 = arrayListCropDetailsCattle.get(key).getFld_crop_id();
                            String acer_descri = arrayListCropDetailsCattle.get(key).getAcer();

                            acer_descri = acer_descri != null ? acer_descri.trim() : "";
                            if (acer_descri.isEmpty()) {
                                Toast.makeText(getActivity(), "Please Enter Valid Count ..!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (i == 0) {
                                str_crop = crop + " (" + acer_descri + ")";
                                selectedCattleId = crop_id1;
                                selectedCattleCount = acer_descri;
                            } else {
                                str_crop = str_crop + ", " + crop + " (" + acer_descri + ")";
                                selectedCattleId = selectedCattleId + "," + crop_id1;
                                selectedCattleCount = selectedCattleCount + "," + acer_descri;
                            }
                        }
                    }

                    try {
                        if (sparseBooleanArrayCattle.size() > 0) {
                            tvCattle.setText(str_crop);
                        } else {
                            sparseBooleanArrayCattle.clear();
                            tvCattle.setText("Select Cattle Details *");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects the first category whose id equals categoryId, without animation; an unknown id
     * leaves the selection unchanged. categoryId must not be null.
     */
    public void setSpecialCategorySelected(String categoryId) {
        for (int i = 0; i < categoryArrayList.size(); i++) {
            if (categoryId.equals(categoryArrayList.get(i).getFld_category_id())) {
                if (spinnerSpecialPersonCategory.getAdapter().getCount() > i) {
                    spinnerSpecialPersonCategory.setSelection(i, false);
                }
                break;
            }
        }
    }

    /**
     * Scans the spinner's adapter for the state id. When none matches, selectedStatePosition keeps
     * its last value, 0 at first, so the placeholder or the previous match is selected. The
     * selection reaches the state listener, which loads that state's districts.
     */
    public void setStateSelected(String str_state) {
        for (int i = 0; i < spinner_state_name.getAdapter().getCount(); i++) {
            if (((ModelSpinnerState) (spinner_state_name.getAdapter().getItem(i))).getState_id().equals(str_state)) {
                selectedStatePosition = i;
                break;
            }
        }
        spinner_state_name.setSelection(selectedStatePosition, false);
    }

    /**
     * Selects the district whose id matches, without animation, and only if the spinner's adapter
     * already holds that many items; str_district must not be null. The selection reaches the
     * district listener, which fills the talukas.
     */
    public void setDistrictSelected(String str_district) {
        for (int i = 0; i < districtList.size(); i++) {
            if (str_district.equals(districtList.get(i).getDistrict_id())) {
                if (spinner_dist_name.getAdapter().getCount() > i) {
                    spinner_dist_name.setSelection(i, false);
                }
                break;
            }
        }
    }

    /**
     * Scans the taluka spinner's current adapter for the id and selects the first match; an
     * unknown id leaves the current selection, normally the placeholder after the district
     * listener resets the adapter.
     */
    public void setTalukaSelected(String str_taluka) {
        for (int i = 0; i < spinner_taluka_name.getAdapter().getCount(); i++) {

            if (((ModelSpinnerTaluka) (spinner_taluka_name.getAdapter().getItem(i))).getTaluka_id().equals(str_taluka)) {
                selectedTalukaPosition = i;
                spinner_taluka_name.setSelection(i, false);
                break;
            }
        }
    }

    /**
     * Binds one land crop per row: a name, a tick box, an acre box and an irrigation spinner.
     * Edits are written straight into the CropDetails rows and ticks into the shared sparse array,
     * and each change refreshes the dialog's total.
     */
    class RecyclerViewAdapterCrop extends RecyclerView.Adapter<RecyclerViewHolderCrop> {
        ArrayList<CropDetails> arrayListCropDetails;
        ArrayList<IrrigationDetails> arrayListIrrigationDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        RecyclerViewAdapterCrop(Context context, final ArrayList<CropDetails> arrayListCropDetails, SparseBooleanArray sparseBooleanArrayselectedItems, ArrayList<IrrigationDetails> arrayListIrrigationDetails) {
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.arrayListIrrigationDetails = arrayListIrrigationDetails;
            this.context = context;
        }

        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        /**
         * Returning the position gives every row its own view type, so a holder is only ever
         * rebound to the position it was made for. The listeners added in onBindViewHolder, which
         * are never removed, therefore all write to that one row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return arrayListCropDetails != null ? arrayListCropDetails.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderCrop holder, final int position) {
            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());

            // Rows restored by setCropSelected or edited earlier show their saved acres; rows
            // without a value keep the box as it is.
            if (arrayListCropDetails.get(position).getAcer() != null) {
                holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
            }

            holder.alertCheckbox.setChecked(sparseBooleanArrayselectedItems.get(position, false));

            // Each acre edit is stored in the row at once, even before OK, and the total shown in
            // the dialog opened most recently is recomputed.
            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
                    tvTotalAcer.setText(String.valueOf( calculateTotalAcer()));
                }
            });

            holder.alertCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Unticking deletes the key rather than storing false, so the array holds
                        // only ticked rows, which the OK handlers and restore methods rely on when
                        // they treat every key as ticked.
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                        tvTotalAcer.setText(String.valueOf( calculateTotalAcer()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The row's saved irrigation id picks the spinner position; an id not in the list
            // selects the placeholder.
            String irrigationId = arrayListCropDetails.get(position).getFld_irrigation_id();
            if (irrigationId != null) {
                holder.spinnerIrrigationType.setSelection(getIrrigationSelectionPosition(irrigationId));
            }

            // The chosen type, including the placeholder "0", is written back to the row; this is
            // the value the land dialog's OK handler checks.
            holder.spinnerIrrigationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    IrrigationDetails irrigationDetails = (IrrigationDetails) holder.spinnerIrrigationType.getSelectedItem();
                    arrayListCropDetails.get(position).setFld_irrigation_id(irrigationDetails.getFld_id());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }

        /**
         * Sums the acres of checked rows only. Rows with null or empty text are skipped. For
         * example, checked rows holding "2" and "1.5" plus an unchecked "4" give 3.5. Text that
         * Double.parseDouble cannot read, such as a lone ".", is skipped too.
         */
        public double calculateTotalAcer(){
            double total = 0.0;
            for (int i = 0; i < arrayListCropDetails.size(); i++) {
                if (sparseBooleanArrayselectedItems.get(i, false)) {
                    String acerStr = arrayListCropDetails.get(i).getAcer();
                    if (acerStr == null || acerStr.isEmpty()) {
                        continue;
                    }
                    try {
                        total += Double.parseDouble(arrayListCropDetails.get(i).getAcer());
                    } catch (NumberFormatException e) {
                        // text still being typed, such as ".", adds nothing
                    }
                }
            }
            return total;
        }
        /**
         * All three adapters inflate the same row layout; each holder shows or hides the acre box
         * and irrigation row for its list.
         */
        @NonNull
        @Override
        public RecyclerViewHolderCrop onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams") View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner, parent, false);
            return new RecyclerViewHolderCrop(v);
        }
    }

    /**
     * Linear search of the irrigation adapter by id, returning 0, the placeholder, when no type
     * matches.
     */
    public int getIrrigationSelectionPosition(String irrigationId) {

        for (int i = 0; i < arrayAdapterIrrigationDetails.getCount(); i++) {
            if (arrayAdapterIrrigationDetails.getItem(i).getFld_id().equals(irrigationId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Every crop row's spinner shares arrayAdapterIrrigationDetails, so all rows offer the same
     * types in the order that getIrrigationSelectionPosition searches.
     */
    class RecyclerViewHolderCrop extends RecyclerView.ViewHolder {
        TextView alertTextView;
        RelativeLayout rl_select_row;
        CheckBox alertCheckbox;
        Spinner spinnerIrrigationType;
        EditText etAcer;

        RecyclerViewHolderCrop(View itemView) {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            etAcer = itemView.findViewById(R.id.etAcer);
            spinnerIrrigationType = itemView.findViewById(R.id.spinnerIrrigationType);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            spinnerIrrigationType.setAdapter(arrayAdapterIrrigationDetails);
            trIrrigationType.setVisibility(View.VISIBLE);

            etAcer.setVisibility(View.VISIBLE);
            etAcer.setHint("Acer");

        }
    }

    /**
     * Like the crop adapter but without irrigation or total: the count typed in a row is stored in
     * that row's acre field, and ticks go to the shared cattle array.
     */
    class RecyclerViewAdapterCattle extends RecyclerView.Adapter<RecyclerViewHolderCattle> {
        ArrayList<CropDetails> arrayListCropDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        RecyclerViewAdapterCattle(Context context, final ArrayList<CropDetails> arrayListCropDetails, SparseBooleanArray sparseBooleanArrayselectedItems) {
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.context = context;
        }

        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        /**
         * One view type per row, as in the crop adapter, so each holder stays tied to one
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return arrayListCropDetails != null ? arrayListCropDetails.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderCattle holder, final int position) {
            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());

            if (arrayListCropDetails.get(position).getAcer() != null) {
                holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
            }

            holder.alertCheckbox.setChecked(sparseBooleanArrayselectedItems.get(position, false));

            // The count is stored in the row as it is typed, so reopening the dialog shows it even
            // without OK.
            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
                }
            });

            holder.alertCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Unticking deletes the key, keeping only ticked rows in the shared array.
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @NonNull
        @Override
        public RecyclerViewHolderCattle onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams") View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner, parent, false);
            return new RecyclerViewHolderCattle(v);
        }
    }
    /**
     * Hides the irrigation row and labels the number box "Count" for cattle.
     */
    class RecyclerViewHolderCattle extends RecyclerView.ViewHolder {
        TextView alertTextView;
        RelativeLayout rl_select_row;
        CheckBox alertCheckbox;
        EditText etAcer;

        RecyclerViewHolderCattle(View itemView) {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            etAcer = itemView.findViewById(R.id.etAcer);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.GONE);

            etAcer.setVisibility(View.VISIBLE);
            etAcer.setHint("Count");

        }
    }

    /**
     * Product rows carry only a name and a tick, and the tap listener sits on the whole row rather
     * than on the box itself.
     */
    class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerViewHolderProduct> {
        ArrayList<ProductDetails> arrayListproductDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        RecyclerViewAdapterProduct(Context context, final ArrayList<ProductDetails> arrayListproductDetails, SparseBooleanArray sparseBooleanArrayselectedItems) {
            this.arrayListproductDetails = arrayListproductDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.context = context;
        }

        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return arrayListproductDetails != null ? arrayListproductDetails.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderProduct holder, final int position) {
            holder.alertTextView.setText(arrayListproductDetails.get(position).getFld_product_name());

            if (sparseBooleanArrayselectedItems.get(position, false)) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            // Each tap flips the row's entry in the shared array, deleting it on untick, and
            // updates the box to match.
            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @NonNull
        @Override
        public RecyclerViewHolderProduct onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams") View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner, parent, false);
            return new RecyclerViewHolderProduct(v);
        }
    }

    /**
     * Hides both the acre box and the irrigation row, leaving only the name and the tick.
     */
    class RecyclerViewHolderProduct extends RecyclerView.ViewHolder {
        TextView alertTextView;
        RelativeLayout rl_select_row;
        CheckBox alertCheckbox;

        RecyclerViewHolderProduct(View itemView) {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);

            EditText etAcer = itemView.findViewById(R.id.etAcer);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.GONE);
            etAcer.setVisibility(View.GONE);

        }
    }

}
