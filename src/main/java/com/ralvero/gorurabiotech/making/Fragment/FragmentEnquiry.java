/*
 * Shows a product enquiry form, fills cascading State, District and Taluka spinners from the
 * server, and posts the enquiry once the inputs pass checks. On view creation it reads the passed
 * product and the stored user id, builds the form, then requests states. Picking a state requests
 * that state's districts with their talukas, and picking a district copies its talukas into the
 * taluka spinner. A device location, once resolved, pre-selects the matching state and district
 * and fills the village and address fields. The three lists and their adapters are shared by the
 * spinner listeners, the network callbacks and the location listener.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.ModelSpinnerDistrict;
import com.ralvero.gorurabiotech.model.ModelSpinnerState;
import com.ralvero.gorurabiotech.model.ModelSpinnerTaluka;
import com.ralvero.gorurabiotech.model.ProductDetails;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.MyLocationHelper;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentEnquiry extends Fragment {
    private static final String TAG = "FragmentEnquiry";

    TextInputLayout tilProductName;
    EditText etProductName, etName, etMobileNo, etEmail, etRemark,etVillage,etAddress;
    Button btnSubmit;
    ProgressDialog dialog;
    ClassConnectionDetector cd;
    String userId;
    private Spinner spStateNames,spTalNames,spDistNames;

    /**
     * Each of these lists keeps a placeholder entry with id "0" at index 0 once init has run; the
     * adapters below wrap these same list objects, so callbacks change the lists and then call
     * notifyDataSetChanged instead of building new adapters.
     */
    private final ArrayList<ModelSpinnerDistrict> districtList = new ArrayList<>();
    private final ArrayList<ModelSpinnerTaluka> talukaList = new ArrayList<>();
    private final ArrayList<ModelSpinnerState> stateList = new ArrayList<>();
    private ArrayAdapter<ModelSpinnerDistrict> distAdapter;
    private ArrayAdapter<ModelSpinnerTaluka> talukaAdapter;
    private ArrayAdapter<ModelSpinnerState> stateAdapter;
    /**
     * Set from the "productDetails" argument when present; when it is null the product name field
     * stays hidden and the enquiry is sent with empty product id and name.
     */
    ProductDetails productDetails;
    boolean isUpdate = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replaces the host activity's title while this form is shown.
        getActivity().setTitle("PRODUCT ENQUIRY");
        return inflater.inflate(R.layout.xml_enquiry, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Created before init so the listener is ready as soon as the view exists; the listener
        // writes into fields that init fills in.
        locationHelper = new MyLocationHelper(getContext(), locationUpdateListener);
        // The arguments must be read before init, because init decides from productDetails whether
        // to show the product name field.
        if (getArguments() != null) {
            productDetails = (ProductDetails) getArguments().get("productDetails");
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        // Falls back to an empty string when no user id is stored, and that value is sent with
        // every request below.
        userId = sharedPreferences.getString("user_id", "");
        init(view);
        // Runs after init because the callback appends to stateList and so relies on the
        // placeholder being at index 0.
        getState();

    }

    /**
     * Binds the views, seeds the spinners with their placeholders, and wires the cascade listeners
     * and the submit checks.
     */
    private void init(View view) {
        tilProductName = view.findViewById(R.id.tilProductName);
        etProductName = view.findViewById(R.id.etProductName);
        etName = view.findViewById(R.id.etName);
        etMobileNo = view.findViewById(R.id.etMobileNo);
        etEmail = view.findViewById(R.id.etEmail);
        spDistNames = view.findViewById(R.id.spDistNames);
        spTalNames = view.findViewById(R.id.spTalNames);
        spStateNames = view.findViewById(R.id.spStateNames);
        etRemark = view.findViewById(R.id.etRemark);
        etVillage = view.findViewById(R.id.etVillage);
        etAddress = view.findViewById(R.id.etAddress);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        cd = new ClassConnectionDetector(getActivity());
        if (productDetails != null) {
            tilProductName.setVisibility(View.VISIBLE);
            etProductName.setText(productDetails.getFld_product_name());
        }

        // The placeholder district carries its own one-item taluka list, so choosing "Select
        // District *" leaves the taluka spinner holding just "Select Taluka *".
        ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();
        placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));

        districtList.clear();
        districtList.add(new ModelSpinnerDistrict("0", "Select District *", placeholderTalukaList));

        stateList.clear();
        stateList.add(new ModelSpinnerState("0", "Select State *"));

        stateAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, stateList);
        distAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, districtList);
        talukaAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, R.id.text1, talukaList);

        spStateNames.setAdapter(stateAdapter);
        spDistNames.setAdapter(distAdapter);
        spTalNames.setAdapter(talukaAdapter);

        // The taluka list is rebuilt from whatever district object is selected; districts from the
        // server already have a "0" placeholder prepended, so index 0 of the taluka spinner is
        // always a placeholder after a real district is picked.
        spDistNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelSpinnerDistrict selected_dist = (ModelSpinnerDistrict) spDistNames.getSelectedItem();
                if (selected_dist != null) {
                    talukaList.clear();
                    ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();
                    placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                    talukaList.addAll(selected_dist.getTalukaList());
                    talukaAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spStateNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelSpinnerState selectedState = (ModelSpinnerState) spStateNames.getSelectedItem();
                if (selectedState != null) {
                    // Id "0" marks the placeholder: a real state triggers a district fetch, while
                    // the placeholder resets districts to just their placeholder and empties the
                    // taluka list.
                    if (!(selectedState.getState_id().equals("0"))) {
                        get_district_taluka(selectedState.getState_id());
                    } else {
                        districtList.clear();
                        talukaList.clear();
                        ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();
                        placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                        districtList.add(new ModelSpinnerDistrict("0", "Select District *", placeholderTalukaList));

                        distAdapter.notifyDataSetChanged();
                        talukaAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSubmit.setOnClickListener(v -> {
            // Sends the done action to the message field before reading any input, as if the user
            // pressed the keyboard's done key there.
            etRemark.onEditorAction(EditorInfo.IME_ACTION_DONE);

            String email = etEmail.getText().toString().trim();
            ModelSpinnerState state = (ModelSpinnerState) spStateNames.getSelectedItem();
            ModelSpinnerDistrict district = (ModelSpinnerDistrict) spDistNames.getSelectedItem();
            ModelSpinnerTaluka taluka = (ModelSpinnerTaluka) spTalNames.getSelectedItem();

            // Checks run in order and stop at the first failure, which is shown as a field error
            // with focus or, for spinners, as a toast. Example: empty name plus a bad email
            // reports only the name.
            if (etName.getText().toString().trim().length() == 0) {
                etName.setError("Please Enter Name.!");
                etName.requestFocus();
            } else if (etMobileNo.getText().toString().trim().length() == 0) {
                etMobileNo.setError("Please Enter Mobile No.!");
                etMobileNo.requestFocus();
            } else if (etMobileNo.getText().toString().trim().length() != 10) {
                etMobileNo.setError("Mobile No should be 10 Digits.!");
                etMobileNo.requestFocus();
            } else if (email.length() > 0) {
                if (!email.matches(regEx)) {
                    etEmail.setError("Please Enter Valid Email.!");
                    etEmail.requestFocus();
                } else if (state != null && state.getState_id().equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                }  else if (district != null && district.getDistrict_id().equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                } else if (taluka != null && taluka.getTaluka_id().equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                }  else if (etVillage.getText().toString().trim().length() == 0) {
                    etVillage.setError("Please Enter Village.!");
                    etVillage.requestFocus();
                } else if (etAddress.getText().toString().trim().length() == 0) {
                    etAddress.setError("Please Enter Address.!");
                    etAddress.requestFocus();
                } else if (etRemark.getText().toString().trim().length() == 0) {
                    etRemark.setError("Please Enter Message.!");
                    etRemark.requestFocus();
                } else if (cd.isConnectingToInternet()) {
                    submitEnquiry();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection.!", Toast.LENGTH_SHORT).show();
                }
            } else if (state != null && state.getState_id().equals("0")) {
                Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
            }  else if (district != null && district.getDistrict_id().equals("0")) {
                Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
            } else if (taluka != null && taluka.getTaluka_id().equals("0")) {
                Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
            } else if (etVillage.getText().toString().trim().length() == 0) {
                etVillage.setError("Please Enter Village.!");
                etVillage.requestFocus();
            } else if (etAddress.getText().toString().trim().length() == 0) {
                etAddress.setError("Please Enter Address.!");
                etAddress.requestFocus();
            } else if (etRemark.getText().toString().trim().length() == 0) {
                etRemark.setError("Please Enter Message.!");
                etRemark.requestFocus();
            } else if (cd.isConnectingToInternet()) {
                submitEnquiry();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection.!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Loads the state list for the user and appends it after the placeholder, then tries the state
     * found from the device location.
     */
    private void getState() {
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getContext(), getString(R.string.msg_loading_please_wait));

        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        RetrofitClient.getRetrofitAPI().getStates(param)
                .enqueue(new Callback<List<ModelSpinnerState>>() {
                    @Override
                    public void onResponse(Call<List<ModelSpinnerState>> call, Response<List<ModelSpinnerState>> response) {
                        // The dialog is dismissed before the isAdded guard so it does not stay on
                        // screen when the user has already left.
                        progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left the screen
                        if (response.isSuccessful() && response.body() != null) {
                            List<ModelSpinnerState> fetchedStates = response.body();
                            if (!fetchedStates.isEmpty()) {
                                // Appended rather than replaced, so the placeholder stays at index
                                // 0 and positions from getStatePosition line up with the spinner.
                                stateList.addAll(fetchedStates);
                                spStateNames.setAdapter(stateAdapter);
                                stateAdapter.notifyDataSetChanged();
                            } else {
                                ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                            }

                            // Only auto-selects when the user has not chosen a state yet; setting
                            // the selection fires the state listener, which fetches that state's
                            // districts.
                            if (spStateNames.getSelectedItemPosition() == 0 && !stateList.isEmpty()) {
                                int pos = getStatePosition(stateByGps);
                                if (pos > 0) {
                                    spStateNames.setSelection(pos);
                                }
                            }
                        } else {
                            ClassGlobal.showErrorDialog(getActivity(), "Request Fail", null);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ModelSpinnerState>> call, Throwable t) {
                        progressDialog.dismiss();
                        ClassGlobal.showResponseError(getActivity(), t, null);
                    }
                });
    }

    /**
     * Returns the index of the first state whose trimmed name equals stateName ignoring case, or 0
     * when there is no name or no match. Example: stateName "maharashtra" and list [placeholder,
     * "Goa", "Maharashtra "] returns 2.
     */
    private int getStatePosition(String stateName) {
        if (stateName == null) {
            return 0;
        }
        // Starts at 1 so the placeholder is never returned as a match; callers treat 0 as "leave
        // the selection alone".
        for (int i = 1; i < stateList.size(); i++) {
            if (stateList.get(i).getState_name().trim().equalsIgnoreCase(stateName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same search over districtList; a null name matches nothing because equalsIgnoreCase returns
     * false for null, so the result is 0.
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
     * Fetches the districts of the given state, each with its own taluka list, and rebuilds the
     * district spinner around them.
     */
    private void get_district_taluka(final String str_state) {
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getContext(), getString(R.string.msg_loading_please_wait));

        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("state_id", str_state);
        RetrofitClient.getRetrofitAPI().getDistAndTaluka(param)
                .enqueue(new Callback<List<ModelSpinnerDistrict>>() {
                    @Override
                    public void onResponse(Call<List<ModelSpinnerDistrict>> call, Response<List<ModelSpinnerDistrict>> response) {
                        progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left the screen
                        if (response.isSuccessful() && response.body() != null) {
                            ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();
                            placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));

                            List<ModelSpinnerDistrict> fetchedDistricts = response.body();
                            if (!fetchedDistricts.isEmpty()) {
                                for (int i = 0; i < fetchedDistricts.size(); i++) {
                                    // Puts a "0" taluka placeholder at the front of every fetched
                                    // district's list, so the district listener can copy the list
                                    // straight into the taluka spinner and the submit check can
                                    // detect that nothing was picked.
                                    fetchedDistricts.get(i).getTalukaList().add(0, new ModelSpinnerTaluka("0", "Select Taluka *"));
                                }

                                // Cleared and re-seeded on each fetch, so switching states does
                                // not mix districts from two states; the list is only rebuilt when
                                // the reply has at least one district.
                                districtList.clear();
                                districtList.add(new ModelSpinnerDistrict("0", "Select District *", placeholderTalukaList));
                                districtList.addAll(fetchedDistricts);
                                spDistNames.setAdapter(distAdapter);
                                distAdapter.notifyDataSetChanged();
                            } else {
                                ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                            }
                        }

                        // Runs whatever the reply was, trying to select the district named by the
                        // device location among the districts now listed.
                        if (!districtList.isEmpty()) {
                            int pos = getDistPosition(distByGps);
                            if (pos > 0) {
                                spDistNames.setSelection(pos);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ModelSpinnerDistrict>> call, Throwable t) {
                        progressDialog.dismiss();
                        ClassGlobal.showResponseError(getActivity(), t, null);
                    }
                });
    }

    /**
     * Builds the form body from the inputs and current spinner selections and posts it; the
     * callbacks restore the button and report the outcome.
     */
    private void submitEnquiry() {
        // Disabled until a reply or failure arrives, so repeated taps cannot send the same enquiry
        // twice; both callbacks enable it again.
        btnSubmit.setEnabled(false);
        dialog = ClassGlobal.showProgressDialog(getContext(), getString(R.string.msg_loading_please_wait));

        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("productId", productDetails != null ? productDetails.getFld_product_id() : "");
        param.put("productName", productDetails != null ? productDetails.getFld_product_name() : "");
        param.put("name", etName.getText().toString().trim());
        param.put("mobileNo", etMobileNo.getText().toString().trim());
        param.put("email", etEmail.getText().toString().trim());
        // The selected items are cast straight to their model types, so these lines depend on each
        // spinner having a selected item when called.
        param.put("stateId", ((ModelSpinnerState) spStateNames.getSelectedItem()).getState_id());
        param.put("districtId", ((ModelSpinnerDistrict) spDistNames.getSelectedItem()).getDistrict_id());
        param.put("talukaId", ((ModelSpinnerTaluka) spTalNames.getSelectedItem()).getTaluka_id());
        param.put("village", etVillage.getText().toString().trim());
        // The village text is sent under both the "village" and "city" keys.
        param.put("city", etVillage.getText().toString().trim());
        param.put("message", etRemark.getText().toString().trim());
        param.put("address", etAddress.getText().toString().trim());
        RetrofitClient.getRetrofitAPI().submitEnquiry(param).enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                dialog.dismiss();
                btnSubmit.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    BaseRetroResponse baseResponse = response.body();
                    // The server's status flag decides the dialog: success shows the message and
                    // then goes back from this screen, otherwise the message is shown as a warning
                    // and the form stays.
                    if (baseResponse.getStatus()) {
                        ClassGlobal.showSuccessDialog(getActivity(), baseResponse.getMessage(), view -> getActivity().onBackPressed());
                    } else {
                        ClassGlobal.showWarningDialog(getActivity(), baseResponse.getMessage(), null);
                    }
                } else {
                    ClassGlobal.showErrorDialog(getActivity(), "Request Fail", null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                dialog.dismiss();
                btnSubmit.setEnabled(true);
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    MyLocationHelper locationHelper;
    /**
     * Names taken from the geocoded location; they are used both by the location listener and
     * later by the state and district callbacks, so whichever of the location or the list arrives
     * second does the selection.
     */
    String stateByGps = "", distByGps = "";

    /**
     * Turns each location update into an address and uses it to pre-fill the form.
     */
    private final MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onUpdateLoc(Location location) {
            // A null address, when the location cannot be turned into one, leaves the form and the
            // stored GPS names unchanged.
            Address addressObj = ClassGlobal.getAddress(getContext(), location);
            if (addressObj == null) {
                return;
            }
            String address = ClassGlobal.getStringAddress(addressObj);
            // The admin area is matched against state names and the sub-admin area against
            // district names.
            stateByGps = addressObj.getAdminArea();
            distByGps = addressObj.getSubAdminArea();

            // Selects the state only when states are already loaded; otherwise getState makes the
            // same match when its reply arrives.
            if (!stateList.isEmpty()) {
                int pos = getStatePosition(stateByGps);
                if (pos > 0) {
                    spStateNames.setSelection(pos);
                }
            }

            // Overwrites anything the user typed in the village and address fields with the
            // locality and full address from the location.
            etVillage.setText(addressObj.getLocality());
            etAddress.setText(address);
        }

        @Override
        public void onStartLoc() {
            // The start and complete callbacks only write log lines and do not change the form.
            Log.i(TAG, "onStartLoc: ");
        }

        @Override
        public void onCompleteLoc() {
            Log.i(TAG, "onCompleteLoc: ");
        }
    };
    static String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
}
