/*
 * Shows a server-backed list of farmers that loads in pages of rows as the user scrolls, can be
 * narrowed by a debounced text search, and offers per-row edit, add-remark and call actions. Every
 * request goes through getFarmerList, where startLimit is the row offset: 0 means a first page
 * that replaces the rows, and any other value appends to them. The fragment and its adapter share
 * one list instance, so a refill followed by notifyDataSetChanged redraws the rows. Actions that
 * open another screen run only when the isAttend preference is set; otherwise
 * ClassGlobal.showPunchAlert is shown. Coordinates come from the static locator held on ActHome.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.FarmerDetails;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.GetLocationUsingGoogleApi;
import com.ralvero.gorurabiotech.utils.MyAutoCompleteTextView;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.ralvero.gorurabiotech.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentEditFarmer extends Fragment {
    /**
     * Passed as the request code to openPinLocationFragment, which hands it to enableGps.
     */
    public static final int REQUEST_ID = 222;
    private View myview;

    /**
     * Read once in onCreateView; user_id is sent with every list request.
     */
    String user_id, user_name;
    SharedPreferences prefs;

    RecycleFarmerAdapter farmerAdapter;
    RecyclerView recyclerView;
    TextView btnAddFarmer, tvHeaderText;
    ImageView imgRefresh, ivFragmentHeader;

    private ArrayList<FarmerDetails> arrayListFarmer = new ArrayList<FarmerDetails>();
    /**
     * The adapter is given this same instance, so rows must be changed in place and never by
     * reassigning the field.
     */
    private List<FarmerDetails> farmerDetailsList;
    RecyclerView.LayoutManager layoutManager;
    MyAutoCompleteTextView atv_farmer_name;

    ArrayList<FarmerDetails> arrayListFarmerFiltered = new ArrayList<>();
    /**
     * isAutoCompleteTextSearched marks that the rows shown came from a search, which lets a later
     * search run even when that search left the list empty. callAddInOutFunction is set to true
     * when the user accepts the punch alert.
     */
    boolean callAddInOutFunction = false, isAutoCompleteTextSearched = false;

    /**
     * Zero stands for "not known yet": the add-remark action refuses to open while either value is
     * 0.
     */
    double latitude, longitude;

    ClassConnectionDetector cd;
    /**
     * Row offset sent with each request; 0 also marks the request as a first page.
     */
    private long startLimit = 0;
    /** The search text of the rows shown; their later pages are asked for with it. */
    private String searchedText = "";

    // Login session
    boolean is_login, isAttend;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which registerForActivityResult requires. The lambda ignores the grant result, so nothing
     * else happens after the user answers.
     */
    private final ActivityResultLauncher<String> callPhonePermissionResult =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> { }
            );
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_edti_farmer, container, false);
        // All four values are read only when the view is created, so a change to isAttend is seen
        // only after the view is rebuilt.
        prefs = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getBoolean("is_login", false);
        isAttend = prefs.getBoolean("isAttend", false);
        // This may replace the shared locator on ActHome when it cannot supply a location yet.
        getLocation();
        init();

        return myview;
    }

    /**
     * Finds the views, binds the adapter to the shared list, installs the click, search and scroll
     * listeners, and loads the first page when online.
     */
    public void init() {
        getActivity().setTitle("FARMER DETAILS");
        cd = new ClassConnectionDetector(getActivity());
        btnAddFarmer = myview.findViewById(R.id.btnAddFarmer);

        atv_farmer_name = myview.findViewById(R.id.atv_dealer_name);
        imgRefresh = myview.findViewById(R.id.imgRefresh);
        recyclerView = myview.findViewById(R.id.recycleFarmer);
        farmerDetailsList = new ArrayList<>();
        // The RecyclerView's own size does not depend on how many rows the adapter holds.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        farmerAdapter = new RecycleFarmerAdapter(getActivity(), farmerDetailsList);
        recyclerView.setAdapter(farmerAdapter);

        btnAddFarmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isAttend) {
                    callAddInOutFunction = false;
                    // Opening registration replaces this fragment on the back stack, so its view
                    // is rebuilt on return and init requests the list again. With the offset at 0,
                    // that request is a first page that replaces the rows instead of appending at
                    // an old offset.
                    startLimit=0;
                    openPinLocationFragment(new FragmentFarmerRegistration(), REQUEST_ID);
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                callAddInOutFunction = true;
                            }
                        }
                    };
                    ClassGlobal.showPunchAlert(getActivity(),
                            (dialog, which) -> callAddInOutFunction = true);
                }

            }
        });

        atv_farmer_name.addTextChangedListener(new TextWatcher() {
            // Debounce window between the last keystroke and the check that may schedule a search.
            private final long DELAY = 50; // milliseconds
            // A cancelled Timer cannot schedule again, so each change cancels the old one and
            // creates a new one.
            private Timer timer = new Timer();
            // Created while init runs on the main thread, so it is bound to the main looper.
            private final Handler handler = new Handler();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Runs when there is text, or when the box is emptied after a search. Clearing the
                // box while no search is active does nothing.
                if ((s != null && s.length() > 0) || isAutoCompleteTextSearched) {
                    try {
                        // Trimmed, so text made only of spaces takes the empty branch below and
                        // reloads the full list.
                        final String strSearchText = atv_farmer_name.getText().toString().trim();
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The TimerTask runs on the Timer's own thread, so
                                            // view work is moved to the UI thread. If the fragment
                                            // is detached, getActivity() is null and the exception
                                            // is caught below.
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {

                                                    // A search still pending for older text is dropped,
                                                    // so only the latest text's search is sent.
                                                    handler.removeCallbacksAndMessages(null);
                                                    imgRefresh.setVisibility(View.GONE);

                                                    // A search needs at least 4 characters and a
                                                    // non-empty current list, or one that an earlier
                                                    // search emptied. Text of 1 to 3 characters sends no
                                                    // request and leaves the list as it is.
                                                    if (strSearchText.length() > 3 && (farmerDetailsList.size() != 0 || isAutoCompleteTextSearched)) {
                                                        startLimit=0;
                                                        isAutoCompleteTextSearched = true;

                                                        // The watcher's Handler is bound to the main looper.
                                                        // The request waits a further 2000 ms after the
                                                        // 50 ms debounce.
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Closes any dialog still showing; getFarmerList
                                                                // opens a new one because the offset is 0.
                                                                Utilities.dismissProgressDialog();
                                                                getFarmerList(strSearchText);
                                                            }
                                                        }, 2000);

                                                    } else if (strSearchText.length() == 0) {

                                                        imgRefresh.setVisibility(View.VISIBLE);
                                                        startLimit=0;
                                                        isAutoCompleteTextSearched = false;

                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Utilities.dismissProgressDialog();
                                                                getFarmerList(strSearchText);
                                                            }
                                                        }, 2000);

                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                DELAY
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Reloads only when online and resets the offset. The text in the search box is not
        // cleared, but the empty search text becomes searchedText.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    getLocation();
                    startLimit=0;
                    getFarmerList("");
                }
            }
        });
        // When offline at start, nothing loads and the list stays empty. Since no search has run,
        // a search cannot start either until a refresh loads rows.
        if (cd.isConnectingToInternet()) {
            getLocation();
            getFarmerList("");
        }
        // Loads the next page when the last row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isDragging = false;

            @Override

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Counts the rows attached on screen, not the rows held by the adapter.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // Load the next page once the end of the list is reached
                    if ((visibleItemCount + pastVisibleItem) >= totalItemCount && pastVisibleItem >= 0) {

                        // The next page loads only once at least 10 rows are held. It starts after
                        // the rows held (15, 30, ...) and is asked for once: until it arrives,
                        // startLimit equals the row count. It keeps the search of the rows shown.
                        if (farmerDetailsList.size() >= 10 && startLimit < farmerDetailsList.size()) {
                            // If that page comes back empty or fails, the offset stays equal to
                            // the row count. Scrolling will not ask for it again until a search or
                            // refresh resets the offset to 0.
                            startLimit = farmerDetailsList.size();
                            getFarmerList(searchedText);
                        }

                    }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDragging = false;
                } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    isDragging = true;
                } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    isDragging = false;
                }
            }

        });
    }

    private void startCallIntent(String mobileNo) {
        // The launcher is passed along so that ClassGlobal.startCall can ask for the call
        // permission.
        ClassGlobal.startCall(getActivity(), callPhonePermissionResult, mobileNo);
    }

    /**
     * startLimit == 0 marks a first page: it shows the progress dialog, its response replaces
     * the rows, and its search text is kept for the later pages. Any other offset appends. The
     * response reads startLimit when it arrives, not when the call was made.
     */
    public void getFarmerList(String strSearchText) {
        try {
            if (startLimit == 0) {
                Utilities.showProgressDialog(getActivity());
                searchedText = strSearchText;
            }

            // The offset is sent as a decimal string, together with the user id and the search
            // text.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", user_id);
            map.put("startLimit", String.valueOf(startLimit));
            map.put("searchText", strSearchText);
            // Runs asynchronously; Retrofit on Android delivers the callbacks on the main thread.
            Call<BaseRetroResponse<List<FarmerDetails>>> call = RetrofitClient.getRetrofitAPI().getFarmerList(map);
            call.enqueue(new Callback<BaseRetroResponse<List<FarmerDetails>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<List<FarmerDetails>>> call, Response<BaseRetroResponse<List<FarmerDetails>>> response) {
                    if (startLimit == 0) {
                        Utilities.dismissProgressDialog();
                        // Rows are cleared before the status is checked. A first page answered
                        // with "no match" therefore leaves an empty list, which the notify below
                        // puts on screen.
                        farmerDetailsList.clear();
                    }
                    if (response.code() == 200) {
                        if (response.body() != null && response.body().getStatus()) {
                            ClassGlobal.hideKeyboard(getActivity());
                            Utilities.dismissProgressDialog();
                            // For a later page, the new rows are appended after those already
                            // held.
                            farmerDetailsList.addAll(response.body().getResult());
                            farmerAdapter.notifyDataSetChanged();
                        } else {
                            if (startLimit == 0)
                                farmerAdapter.notifyDataSetChanged();
                            // Shown for a later page with no rows as well as for a first page.
                            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                            farmerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed later page is silent; only a first page reports the error.
                        if (startLimit == 0) {
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<List<FarmerDetails>>> call, Throwable t) {
                    // The dialog was opened only for a first page, so only that case closes it.
                    if (startLimit == 0)
                        Utilities.dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            if (startLimit == 0)
                Utilities.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * The request code is passed on to enableGps. The order is: GPS on, then location permission,
     * then navigate. Nothing opens until both hold.
     */
    public void openPinLocationFragment(Fragment fragment, int requestCode) {
        try {
            final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked, so location from the network alone counts as off.
            boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!locationEnabled) {
                // Whether or not enableGps succeeds, this branch opens nothing. The user must tap
                // again once GPS is on.
                boolean gpsStatus = ActHome.getLocationUsingGoogleApi.enableGps(getActivity(), requestCode);
                if (!gpsStatus) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {

                // The dialog appears only when both fine and coarse location are denied; either
                // one being granted is enough to go on.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Its Ok button only closes the dialog; no permission is requested from here.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).show();
                } else {
                    // Replace with back stack destroys this view; pressing back rebuilds it
                    // through onCreateView and init.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies coordinates from the static locator on ActHome when it can supply them; otherwise it
     * installs a new locator and leaves latitude and longitude at their last values. The second
     * block tries once more while either value is still 0. A true coordinate of exactly 0 is also
     * treated as unknown.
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
     * Static, so it holds only the row's views and no reference to the fragment.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFarmerName, tvFarmerAddress;
        LinearLayout llFarmerEdit, ll_add_remark;
        ImageView imgPinLocation, ivCall;

        ViewHolder(View itemView) {
            super(itemView);
            imgPinLocation = itemView.findViewById(R.id.imgPinLocation);
            ivCall = itemView.findViewById(R.id.iv_call);
            tvFarmerName = itemView.findViewById(R.id.tv_name);
            tvFarmerAddress = itemView.findViewById(R.id.tv_address);
            llFarmerEdit = itemView.findViewById(R.id.ll_edit);
            ll_add_remark = itemView.findViewById(R.id.ll_add_remark);
        }
    }

    /**
     * An inner class, so row actions read the fragment's isAttend, coordinates, search box and
     * offset as they are at click time.
     */
    private class RecycleFarmerAdapter extends RecyclerView.Adapter<ViewHolder> {
        Context context;
        /**
         * Holds the same instance as the fragment's list of the same name, passed in through the
         * constructor.
         */
        List<FarmerDetails> farmerDetailsList;

        public RecycleFarmerAdapter(Context context, List<FarmerDetails> farmerDetailsArrayList) {
            this.context = context;
            farmerDetailsList = farmerDetailsArrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xml_edit_farmer_row, parent, false);
            // Return a new holder instance
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The row's farmer is captured when the row is bound, and the click listeners use it,
            // so a row bound before the list was reloaded still opens that one farmer.
            final FarmerDetails farmerDetails = farmerDetailsList.get(position);
            holder.tvFarmerName.setText(concatNameAndMobile(farmerDetails.getFld_farmer_name(), farmerDetails.getFld_mobile_no()));
            // The address is shown as "district, taluka, village"; a null part prints as "null".
            holder.tvFarmerAddress.setText(String.format("%s, %s, %s", farmerDetails.getDist_name(), farmerDetails.getTaluka_name(), farmerDetails.getVillage()));

            holder.llFarmerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAttend) {
                        Bundle bundle = new Bundle();
                        // The farmer is passed as a Parcelable under "farmer", with is_update set
                        // to "yes".
                        bundle.putParcelable("farmer", farmerDetails);
                        bundle.putString("is_update", "yes");
                        startLimit=0;
                        FragmentFarmerRegistration fragmentFarmerRegistration =new FragmentFarmerRegistration();
                        fragmentFarmerRegistration.setArguments(bundle);
                        // Clearing the box fires the search watcher. If a search was active, a
                        // full reload is scheduled 2050 ms later.
                        atv_farmer_name.setText("");
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragmentFarmerRegistration);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        ClassGlobal.showPunchAlert(getActivity(), (dialog, which) -> callAddInOutFunction = true);
                    }
                }
            });

            holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAttend) {
                        // Uses the coordinates from the last getLocation call; they are not
                        // refreshed at click time.
                        if (latitude != 0 && longitude != 0) {
                            String farmer_id = farmerDetails.getFarmerId();
                            Bundle bundle = new Bundle();
                            bundle.putString("farmerName", farmerDetails.getFld_farmer_name());
                            bundle.putString("farmer_id", farmer_id);
                            bundle.putDouble("latitude", latitude);
                            bundle.putDouble("longitude", longitude);

                            FragmentAddRemarkFarmer fragmentAddRemarkFarmer = new FragmentAddRemarkFarmer();
                            fragmentAddRemarkFarmer.setArguments(bundle);
                            atv_farmer_name.setText("");
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // Add rather than replace keeps this fragment's view alive underneath,
                            // so returning does not reload the list and the offset is left as it
                            // was.
                            fragmentTransaction.add(R.id.content_frame, fragmentAddRemarkFarmer);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else {
                            Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ClassGlobal.showPunchAlert(getActivity(), (dialog, which) -> callAddInOutFunction = true);
                    }
                }
            });

            // Calls the mobile number of the farmer captured for this row.
            holder.ivCall.setOnClickListener(v -> startCallIntent(farmerDetails.getFld_mobile_no()));
        }

        @Override
        public int getItemCount() {
            return farmerDetailsList.size();
        }

        private SpannableString concatNameAndMobile(String name, String mobile) {
            // The name is bold, followed by a line break and then the mobile number in brackets.
            // Both values are inserted without escaping, so any markup characters in them are read
            // as HTML.
            return new SpannableString(Html.fromHtml("<b>" + name + "</b> " + "<br>" + "(Mob. " + mobile + ")"));
        }
    }
}
