/*
 * Shows a paged list of dealers near the device's position, 15 rows per request, loaded from the
 * getNearByOutlets service with the current coordinates, optional search text and a row offset. A
 * debounced text watcher, a refresh icon and a scroll listener all drive loading through the
 * shared offset startLimit. The response callback reads startLimit to decide whether to replace or
 * append rows. Positions come from ActHome's static location helpers via getLocation. Further
 * positions arrive through a broadcast receiver, registered in onCreateView and unregistered in
 * onDestroy. Depending on callAddInOutFunction, currentDealerLocation and dealerId, a broadcast
 * position submits a punch in or out, starts a pin diagnosis, or saves a dealer's location.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import static android.graphics.Typeface.BOLD;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.location.UpdateBackgroundLocation;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.OutletDetails;
import com.ralvero.gorurabiotech.utils.BatteryUtils;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.GPSTracker;
import com.ralvero.gorurabiotech.utils.GetLocationUsingGoogleApi;
import com.ralvero.gorurabiotech.utils.MyAutoCompleteTextView;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.ralvero.gorurabiotech.utils.NetworkUtils;
import com.ralvero.gorurabiotech.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The fragment must be hosted by ActHome, because onCreateView casts its activity to that type. It
 * also uses ActHome's static gpsTracker and getLocationUsingGoogleApi.
 */
public class FragmentPinLocation extends Fragment {


    /**
     * Root view inflated in onCreateView. init looks up every widget from it, so init must run
     * after the inflate.
     */
    View myview;
    TextView tvHeaderText;
    ImageView ivFragmentHeader;
    LinearLayout ll_back;
    /**
     * The same list instance is handed to Outlet_Details_Adapter, so changing it and then calling
     * notifyDataSetChanged is how rows reach the screen. It is cleared only when a response
     * arrives while startLimit is 0.
     */
    private List<OutletDetails> outletList;

    RecyclerView.LayoutManager layoutManager;
    private Outlet_Details_Adapter mAdapter;


    /**
     * Rows of maps filled only by getDiagnosticNearByOutlets. performSearch copies the matching
     * ones into arrayListPinLocationFiltered. The adapter never reads either list; it binds
     * outletList.
     */
    ArrayList<HashMap<String, Object>> arrayListPinLocation;
    ArrayList<HashMap<String, Object>> arrayListPinLocationFiltered = new ArrayList<>();

    /**
     * Passed to enableGps as the request code when the add-dealer button opens
     * FragmentDealerRegistration.
     */
    public static final int REQUEST_ID = 222;
    /**
     * Current position copied in by getLocation. A zero in either coordinate counts as "no fix":
     * it blocks first-page loads, remarks and refreshes.
     */
    double latitude;
    double longitude;
    RecyclerView rv_pin_location;
    SharedPreferences prefs;
    ClassConnectionDetector cd;
    MyAutoCompleteTextView atv_dealer_name;

    String user_name, user_id;
    String dailyTranId;
    /**
     * callAddInOutFunction is set when the user confirms the punch alert. The next broadcast
     * position then submits a punch, unless a dealer location save is pending.
     * currentDealerLocation sends the next broadcast to getDealerLocation instead and is reset
     * when used.
     */
    boolean is_login, callAddInOutFunction = false, currentDealerLocation = false;
    FrameLayout xml_pin_location;
    TextView tv_pin_location, txtLocation;
    ImageView imgRefresh;
    ActHome actHome;
    ProgressDialog dialog;
    Utilities utilities;
    /**
     * Cached punch state. The remark and add-dealer actions reload it from preferences before use,
     * the edit action uses the cached value, and a successful punch flips it.
     */
    boolean isAttend;


    /**
     * Set by a row's set-location icon. While it is non-empty, broadcasts save that dealer's
     * location and a pending punch is held back. It is emptied again after a successful save.
     */
    private String dealerId = "";
    /**
     * earlierLat, earlierLong and earlierRadius are sent unchanged as strings in the diagnosis
     * request.
     */
    private String earlierLat = "";
    private String earlierLong = "";
    private String earlierRadius = "";
    /**
     * Sent as dealerListFetchingLatitude and dealerListFetchingLongitude in the diagnosis request.
     */
    double currentDealersFetchingLatitude, currentDealersFetchingLongitude;
    /**
     * Pieces that getMobileInfo builds up and joins. They are fields, so a step that throws keeps
     * the value from an earlier call, or the empty default.
     */
    private String model = "";
    private String apkVersion = "";
    private String apiVersion = "";
    private String osVersion = "";
    private String firebaseToken = "";
    private String mobileInfo = "";


    /**
     * Becomes true once a search of more than 3 characters is applied. While true, further pages
     * carry the search text, and the watcher still reacts when the field becomes empty, so
     * clearing the field reloads the unfiltered list.
     */
    boolean isAutoCompleteTextSearched = false;

    /**
     * Row offset of the page being requested, advanced in steps of 15. Zero means first page: a
     * progress dialog, a required position, list replacement on response, and user-visible errors.
     */
    private long startLimit = 0;

    /**
     * Seconds showDialog waits for a location broadcast before giving up. It is read from
     * preferences with a default of 30.
     */
    int locationTryTimeout;


    /**
     * Reads the stored user and punch state before anything else, because init and the request
     * builders use these fields right away.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.xml_pin_location, container, false);
        cd = new ClassConnectionDetector(getActivity());

        prefs = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        actHome = (ActHome) getActivity();
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getBoolean("is_login", false);
        isAttend = prefs.getBoolean("isAttend", false);
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);
        outletList = new ArrayList<OutletDetails>();

        // Registered before getLocation and init so that no position broadcast sent during setup
        // is missed. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app's own
        // package.
        ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME_FRAGMENT), ContextCompat.RECEIVER_NOT_EXPORTED);
        // This first attempt lets the initial page request in init see coordinates if a helper
        // already holds a position. init calls getLocation once more before that request.
        getLocation();
        init();
        return myview;
    }


    /**
     * Wires the search field, refresh icon, add-dealer button and endless scroll, then requests
     * the first page if online. Each call creates a new arrayListPinLocation.
     */
    private void init() {

        getActivity().setTitle("DEALER DETAILS");

        txtLocation = myview.findViewById(R.id.txtLocation);
        imgRefresh = myview.findViewById(R.id.imgRefresh);
        arrayListPinLocation = new ArrayList<HashMap<String, Object>>();
        rv_pin_location = myview.findViewById(R.id.rv_pin_location);
        xml_pin_location = myview.findViewById(R.id.xml_pin_location);
        atv_dealer_name = myview.findViewById(R.id.atv_dealer_name);

        utilities = new Utilities(getActivity());

        // Fixed size lets RecyclerView skip re-measuring itself when rows change. Paging always
        // calls notifyDataSetChanged, which rebinds everything.
        rv_pin_location.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_pin_location.setLayoutManager(layoutManager);
        rv_pin_location.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds a reference to outletList rather than a copy, so later clear and
        // addAll calls on outletList reach it.
        mAdapter = new Outlet_Details_Adapter(outletList);
        rv_pin_location.setAdapter(mAdapter);


        // Each edit cancels the pending timer and schedules a fresh one 50 ms out, so only the
        // last edit in a quick burst gets through to the check on the UI thread.
        atv_dealer_name.addTextChangedListener(new TextWatcher() {
            // The timer is replaced after each cancel because a cancelled java.util.Timer throws
            // IllegalStateException if asked to schedule again.
            private Timer timer = new Timer();
            private final long DELAY = 50; // in ms

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(final Editable s) {
                try {
                    // Non-empty text always passes. Empty text passes only after a search has been
                    // applied, so clearing a field that never searched does nothing.
                    if ((s != null && s.length() > 0) || isAutoCompleteTextSearched) {
                        try {
                            final String strSearchText = atv_dealer_name.getText().toString().trim();


                            timer.cancel();
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // TimerTask runs on the timer's own background thread, so
                                        // the check and the Handler posts are moved to the UI
                                        // thread. If the fragment is detached, getActivity() is
                                        // null and the exception is caught below.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // A search needs more than 3 characters and an
                                                // already loaded list or an earlier search; 1 to 3
                                                // characters do nothing.
                                                // An empty field reloads the unfiltered first page.
                                                // Both paths restart paging at offset 0 and wait a
                                                // further 2000 ms before the request.
                                                if (strSearchText.length() > 3 && (outletList.size() != 0 || isAutoCompleteTextSearched)) {

                                                    // Resetting to 0 turns the request into a first-page
                                                    // load, so the response replaces the current rows
                                                    // instead of appending to them.
                                                    startLimit = 0;

                                                    isAutoCompleteTextSearched = true;
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Any progress dialog still up is closed first,
                                                            // because get_outlet_details opens its own dialog
                                                            // for offset 0.
                                                            Utilities.dismissProgressDialog();
                                                            get_outlet_details(strSearchText);
                                                        }
                                                    }, 2000);

                                                } else if (strSearchText.length() == 0) {

                                                    // Clearing the field drops the applied search, so
                                                    // later pages load unfiltered. This reload sends an
                                                    // empty searchText.
                                                    startLimit = 0;
                                                    isAutoCompleteTextSearched = false;
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Utilities.dismissProgressDialog();
                                                            get_outlet_details(strSearchText);
                                                        }
                                                    }, 2000);

                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, DELAY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroing the coordinates makes getLocation supply a new position. If it cannot,
                // the first page's request shows the location alert instead of reusing the old
                // position.
                latitude = 0;
                // Both coordinates are zeroed, so the next first-page request needs a fresh
                // position.
                longitude = 0;
                startLimit = 0;

                // Only the diagnostic map list is cleared here. outletList is replaced when the
                // first-page response arrives. With no connection nothing is requested and the
                // coordinates stay zero.
                arrayListPinLocation.clear();
                if (cd.isConnectingToInternet()) {
                    getLocation();
                    // The field text is sent untrimmed here, while the watcher and scroll paths
                    // trim it first.
                    get_outlet_details(atv_dealer_name.getText().toString());
                }
            }
        });


        tv_pin_location = myview.findViewById(R.id.tv_pin_location);
        tv_pin_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The punch state is read fresh from preferences rather than from the cached field
                // before deciding whether a dealer may be added.
                SharedPreferences sp = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                isAttend = sp.getBoolean("isAttend", false);
                if (isAttend) {
                    // Cleared so that a later location broadcast does not submit a punch left over
                    // from an earlier alert.
                    callAddInOutFunction = false;
                    openPinLocationFragment(new FragmentDealerRegistration(), REQUEST_ID);
                } else {
                    // When the user is not punched in, confirming the alert arms
                    // callAddInOutFunction and asks ActHome for the selfie dialog. The next
                    // position this fragment receives then goes to add_in_out_details.
                    ClassGlobal.showPunchAlert(getActivity(), (dialogInterface, i) -> {
                        callAddInOutFunction = true;
                        actHome.showCustomSelfieDialog();
                    });
                }
            }
        });

        // The first page is only requested with a connection; otherwise a toast is shown and the
        // list stays empty until refresh or a search.
        if (cd.isConnectingToInternet()) {
            getLocation();
            startLimit = 0;
            get_outlet_details("");
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }


        rv_pin_location.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isDragging = false;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // getChildCount counts only the rows currently laid out, and getItemCount is the
                // adapter's full size, which equals outletList.size().
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) Objects.requireNonNull(rv_pin_location.getLayoutManager())).findFirstVisibleItemPosition();


                // The next page loads once the last row is visible and every page asked for so far
                // came back full. For example, 15 rows with 5 visible from position 10 gives
                // 10 + 5 >= 15, so startLimit goes from 0 to 15; until that page answers, or when it
                // comes back short, no further page is asked for. Further pages keep the applied
                // search text.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && outletList.size() >= startLimit + 15) {
                    startLimit = startLimit + 15;
                    // The trimmed field text is only sent when a search has been applied.
                    // Otherwise a partially typed query of 1 to 3 characters is ignored.
                    get_outlet_details(isAutoCompleteTextSearched ? atv_dealer_name.getText().toString().trim() : "");
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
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

    /**
     * Pairs with the registration in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Failures are caught and only printed. add_in_out_details also unregisters after each
     * response, and Context.unregisterReceiver throws IllegalArgumentException for a receiver that
     * is no longer registered, as in the later call from onDestroy.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking progress dialog, then posts a punch with Volley when both coordinates are
     * non-zero. Otherwise it shows the location alert. The punch direction comes from isAttend
     * when the request body is built.
     */
    private void add_in_out_details(double lat, double longitd) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        // A zero in either coordinate is treated as no fix; for example, latitude 0 with longitude
        // 73.8 still shows the alert.
        if (lat != 0 && longitd != 0) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_in_out_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            dialog.dismiss();
                            // After a punch response, success or not, this fragment stops
                            // receiving position broadcasts, so later set-location taps get no
                            // broadcast-driven save.
                            unregisterReceiver();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                // result is split on "-". Token 0 is compared with "success" and
                                // token 1 is kept as the transaction id. For example,
                                // "success-512" gives "success" and "512".
                                String[] strTokens = jsonObject.getString("result").split("-");
                                dailyTranId = strTokens[1];

                                if (strTokens[0].equals("success")) {
                                    // The transaction id goes to the background location updater.
                                    // The local database is then truncated; its route history was
                                    // already read into locationHistoryString when the request
                                    // body was built.
                                    UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                                    utilities.truncateDatabase();
                                    // add in and out
                                    String strSuccessMessage = message.equals("1") ? "You are punched in successfully...!" : "You are punched out successfully...!";
                                    ClassGlobal.showSuccessDialog(getActivity(), strSuccessMessage, view -> {
                                        // Dismissing the success dialog pops the back stack and
                                        // leaves this screen.
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    });
                                    try {

                                        // The state flips only after a successful response. The
                                        // request was built from the old value: in_out_status "1"
                                        // when not punched in, "2" when punched in.
                                        isAttend = isAttend ? false : true;

                                        Calendar c = Calendar.getInstance();
                                        // The date is stored as day-month-year with dashes, for
                                        // example 05-03-2024 for 5 March.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                        String currentDate = sdf.format(c.getTime());

                                        SharedPreferences.Editor spe = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).edit();
                                        spe.putBoolean("isAttend", isAttend);
                                        spe.putString("attend_date", currentDate);
                                        // The punch position becomes the "old location" that the
                                        // next punch or dealer save measures differenceByAndroid
                                        // from. Floats keep about 7 significant digits.
                                        spe.putFloat("lastLatitude", (float) lat);
                                        spe.putFloat("lastLongitude", (float) longitd);
                                        // commit writes synchronously, so the new punch state is
                                        // on disk before other screens read isAttend.
                                        spe.commit();

                                        try {
                                            // The drawer item names the next action: OUT PUNCH
                                            // after a punch in, IN PUNCH after a punch out. A
                                            // missing view or item is caught and only printed.
                                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                                            Menu menuNav = navigationView.getMenu();
                                            MenuItem navItem = menuNav.findItem(R.id.tr_in_out);
                                            if (isAttend)
                                                navItem.setTitle("OUT PUNCH");
                                            else
                                                navItem.setTitle("IN PUNCH");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    ClassGlobal.showErrorDialog(getActivity(), message, null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                            }


                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    unregisterReceiver();
                    ClassGlobal.showResponseError(getActivity(), error, null);
                }
            }) {
                // Volley calls this when it builds the request body. The geo address, route
                // history and tracker readings are therefore gathered then, not when the request
                // object is created.
                @Override
                protected Map<String, String> getParams() {
                    //get distance between previous and current location
                    Location oldlocation = new Location("");
                    Location newLocation = new Location("");

                    newLocation.setLatitude(lat);
                    newLocation.setLongitude(longitd);

                    SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                    oldlocation.setLatitude(prefs.getFloat("lastLatitude", 0));
                    oldlocation.setLongitude(prefs.getFloat("lastLongitude", 0));

                    double doubleLocationDifference = 0;
                    // With no stored previous position the preference defaults to 0, and
                    // differenceByAndroid is sent as "0.0". Otherwise distanceTo gives metres; for
                    // example, two points about 0.001 degrees of latitude apart give roughly 111.
                    if (oldlocation.getLatitude() != 0) {
                        doubleLocationDifference = oldlocation.distanceTo(newLocation);
                    }

                    String strLocationRouteHistory = utilities.getLocationRouteHistory();
                    String strGeoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);

                    String strInOutStatus = isAttend ? "2" : "1";
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", user_id);
                    params.put("in_out_status", strInOutStatus);
                    params.put("latitude", String.valueOf(lat));
                    params.put("longitude", String.valueOf(longitd));
                    // These read ActHome.gpsTracker, which getLocation replaces on each call.
                    params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                    params.put("differenceByAndroid", String.valueOf(doubleLocationDifference));
                    params.put("locationHistoryString", strLocationRouteHistory);
                    params.put("geoAddress", strGeoAddress);
                    params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
                    params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));
                    return params;
                }

            };


            // Timeout of 25 s with one retry. A backoff multiplier of 1.0 doubles the timeout for
            // the retry, to 50 s, and the retry sends the same POST again.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    1,
                    1.0f));

            // The request goes on the app's shared Volley queue.
            RequestQueue requestQueue = ClassGlobal.getRequestQueue(getActivity());
            // Volley delivers onResponse and onErrorResponse on the main thread, so the dialogs
            // and preference writes in them run there.
            requestQueue.add(postRequest);
        } else {
            dialog.dismiss();
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }//null listener
                    }).show();
        }
    }

    /**
     * Stored names are trimmed and lowercased, so searchText must already be lower case to match
     * regardless of case. A row matches when searchText is a substring of the outlet name or the
     * person.
     */
    private void performSearch(String searchText) {

        if (arrayListPinLocation != null) {
            arrayListPinLocationFiltered.clear();
            for (int i = 0; i < arrayListPinLocation.size(); i++) {
                String strOutletName = "";
                String strOutletPerson = "";

                // toString is called on each stored value, so every row must have both keys. A
                // missing key throws a NullPointerException inside this loop.
                if (arrayListPinLocation.get(i).get("fld_outlet_name").toString() != null)
                    strOutletName = arrayListPinLocation.get(i).get("fld_outlet_name").toString().trim().toLowerCase();

                if (arrayListPinLocation.get(i).get("fld_outlet_person").toString() != null)
                    strOutletPerson = arrayListPinLocation.get(i).get("fld_outlet_person").toString().trim().toLowerCase();

                // An empty searchText matches every row, since every string contains "".
                if(strOutletName.contains(searchText) || strOutletPerson.contains(searchText))
                {
                    arrayListPinLocationFiltered.add(arrayListPinLocation.get(i));
                }
            }
        }

        // An empty filter result shows a toast. Both branches re-attach mAdapter, which binds
        // outletList.
        if (arrayListPinLocationFiltered.size() == 0) {
            Toast.makeText(getActivity(), "No Dealer Found.!", Toast.LENGTH_SHORT).show();
            rv_pin_location.setAdapter(mAdapter);
        } else {
            rv_pin_location.setAdapter(mAdapter);
        }

    }

    /**
     * Requests one page of nearby outlets at offset startLimit. Offset 0 also shows progress and
     * requires a position; later offsets skip both checks and report failures silently.
     */
    private void get_outlet_details(final String strSearchText) {
        try {
            // Only the first page checks the position. For later pages the stored coordinates are
            // sent even if zero.
            if (startLimit == 0) {
                Utilities.showProgressDialog(getActivity());

                if (latitude == 0 || longitude == 0) {
                    Utilities.dismissProgressDialog();
                    new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!")
                            .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                                    "Allow all permissions then restart application and Try Again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                    return;
                }
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user_id);
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
            params.put("startLimit", String.valueOf(startLimit));
            params.put("searchText", strSearchText);

            // enqueue runs the call in the background, and Retrofit on Android delivers the
            // callback on the main thread, which lets it touch the adapter directly.
            RetrofitClient.getRetrofitAPI().getNearByOutlets(params).enqueue(new Callback<BaseRetroResponse<List<OutletDetails>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<List<OutletDetails>>> call, retrofit2.Response<BaseRetroResponse<List<OutletDetails>>> response) {

                    // startLimit is read when the answer arrives, not when the call was made. If a
                    // scroll has advanced it in the meantime, a first-page answer is treated as a
                    // later page and appended.
                    if (startLimit == 0) {
                        Utilities.dismissProgressDialog();
                        // Clearing happens only now, so the old rows stay on screen until the
                        // first page's answer arrives, whatever its outcome.
                        outletList.clear();
                    }

                    if (response.code() == 200) {
                        if (response.body() != null && response.body().getStatus()) {

                            // Rows are appended and the whole list is rebound. A full page of 15
                            // keeps the scroll condition able to request the next offset.
                            if (response.body().getResult() != null && response.body().getResult().size() > 0) {

                                ClassGlobal.hideKeyboard(getActivity());
                                Utilities.dismissProgressDialog();
                                outletList.addAll(response.body().getResult());
                                mAdapter.notifyDataSetChanged();

                            } else {
                                // An empty page still refreshes the cleared list on the first
                                // page. The toast appears for any page, so scrolling past the last
                                // full page shows "No Match Record Found" once.
                                if (startLimit == 0) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A false status shows the server message, or a generic one, only on
                            // the first page; later pages fail quietly.
                            if (startLimit == 0) {

                                String strMessage = "Something went wrong";
                                if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                    strMessage = response.body().getMessage();
                                }

                                Toast.makeText(getActivity(), strMessage, Toast.LENGTH_SHORT).show();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Non-200 answers are reported only for the first page.
                        if (startLimit == 0) {
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<List<OutletDetails>>> call, Throwable t) {
                    // Transport failures are reported only for the first page. Because the scroll
                    // check needs outletList.size() >= startLimit + 15, a failed later page stops
                    // further paging until a reset.
                    if (startLimit == 0) {
                        Utilities.dismissProgressDialog();
                        ClassGlobal.showResponseError(getActivity(), t, null);
                    }
                }
            });

        } catch (Exception e) {
            if (startLimit == 0) {
                Utilities.dismissProgressDialog();
            }
            e.printStackTrace();
        }
    }


    /**
     * Posts a dealer id and distance, then rebuilds arrayListPinLocation from the JSON array in
     * the answer. Each element becomes a map keyed by the same field names.
     */
    private void getDiagnosticNearByOutlets(final String outletId, final String outletDistance) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Shop Details..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getDiagnosticNearByOutlets",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();

                        // Both lists are emptied before parsing, so a parse failure leaves only
                        // the rows added before it.
                        arrayListPinLocation.clear();
                        arrayListPinLocationFiltered.clear();
                        try {
                            // JSON Array
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {

                                final HashMap<String, Object> map = new HashMap<String, Object>();

                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                // getString throws JSONException for any missing key. This stops
                                // the loop, and the catch only prints it, so no dialog or toast is
                                // shown for that case.
                                map.put("fld_outlet_id", jsonobject.getString("fld_outlet_id"));
                                map.put("fld_outlet_name", jsonobject.getString("fld_outlet_name"));
                                map.put("fld_outlet_person", jsonobject.getString("fld_outlet_person"));
                                map.put("fld_fertilizer_licence", jsonobject.getString("fld_fertilizer_licence"));
                                map.put("fld_outletper_mobile", jsonobject.getString("fld_outletper_mobile"));
                                map.put("fld_outlet_mobile", jsonobject.getString("fld_outlet_mobile"));
                                map.put("fld_outletper_email", jsonobject.getString("fld_outletper_email"));
                                map.put("fld_pesticides_licence", jsonobject.getString("fld_pesticides_licence"));
                                map.put("fld_outlet_address", jsonobject.getString("fld_outlet_address"));
                                map.put("fld_outlet_state", jsonobject.getString("fld_outlet_state"));
                                map.put("fld_outlet_district", jsonobject.getString("fld_outlet_district"));
                                map.put("fld_outlet_taluka", jsonobject.getString("fld_outlet_taluka"));
                                map.put("fld_outlet_city", jsonobject.getString("fld_outlet_city"));
                                map.put("fld_remark", jsonobject.getString("fld_remark"));
                                map.put("fld_latitude", jsonobject.getString("fld_latitude"));
                                map.put("fld_longitude", jsonobject.getString("fld_longitude"));
                                map.put("fld_dist_name", jsonobject.getString("fld_dist_name"));
                                map.put("fld_name", jsonobject.getString("fld_name"));
                                map.put("definedRadius", jsonobject.getString("definedRadius"));
                                map.put("outletDistance", jsonobject.getString("outletDistance"));

                                map.put("fld_gst_no", jsonobject.getString("fld_gst_no"));
                                map.put("fld_dob", jsonobject.getString("fld_dob"));
                                map.put("fld_anniversary_date", jsonobject.getString("fld_anniversary_date"));
                                map.put("fld_company_details", jsonobject.getString("fld_company_details"));
                                map.put("fld_turn_over", jsonobject.getString("fld_turn_over"));
                                map.put("fld_established_year", jsonobject.getString("fld_established_year"));
                                map.put("fld_firm_type", jsonobject.getString("fld_firm_type"));
                                map.put("fld_accountant_name", jsonobject.getString("fld_accountant_name"));
                                map.put("fld_accountant_email", jsonobject.getString("fld_accountant_email"));

                                arrayListPinLocation.add(map);
                            }

                            // A non-empty result re-attaches mAdapter; an empty array shows a
                            // warning dialog instead.
                            if (arrayListPinLocation.size() > 0) {
                                dialog.dismiss();

                                rv_pin_location.setAdapter(mAdapter);

                            } else {
                                ClassGlobal.showWarningDialog(getActivity(), "No Match Record Found", null);

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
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
                params.put("outletId", outletId);
                params.put("outletDistance", outletDistance);
                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                1,
                1.0f));

        RequestQueue requestQueue = ClassGlobal.getRequestQueue(getActivity());
        requestQueue.add(postRequest);

    }

    /**
     * Opens the given fragment in content_frame on the back stack, but only when the GPS provider
     * is enabled and a location permission is granted. Otherwise it asks to enable GPS or explains
     * the missing permission.
     */
    public void openPinLocationFragment(Fragment f, int requestId) {

        try {
            final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked; a network-only location setting still counts as
            // disabled.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
                // The helper's enableGps handles the request first. The settings dialog is built
                // only when it returns false.
                if (!ActHome.getLocationUsingGoogleApi.enableGps(getActivity(), requestId)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // Both permissions must be missing to block navigation; either fine or coarse
                // alone is enough to continue.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }//null listener
                            }).show();
                } else {
                    // replace plus addToBackStack lets Back return to this list, recreating its
                    // view and running onCreateView again.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, f);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up each row's widgets once per inflated row so that onBindViewHolder does not repeat
     * findViewById.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_owner, tv_owner_mobile, tv_name;
        ImageView imgPinLocation, ivCall;
        ImageView ivSetLocation;
        LinearLayout llSetLocation, ll_edit, ll_add_remark;


        MyViewHolder(View view) {
            super(view);
            imgPinLocation = view.findViewById(R.id.imgPinLocation);
            ivCall = itemView.findViewById(R.id.iv_call);
            tv_owner = view.findViewById(R.id.tv_owner);
            tv_owner_mobile = view.findViewById(R.id.tv_owner_mobile);
            tv_name = view.findViewById(R.id.tv_name);
            ll_edit = view.findViewById(R.id.ll_edit);
            ll_add_remark = view.findViewById(R.id.ll_add_remark);
            ivSetLocation = view.findViewById(R.id.ivSetLocation);
        }
    }

    /**
     * Binds OutletDetails rows from the list shared with the fragment. Each row gets edit, remark,
     * call and set-location actions whose rules depend on the punch state and the dealer's radius.
     */
    class Outlet_Details_Adapter extends RecyclerView.Adapter<MyViewHolder> {
        List<OutletDetails> outletDetailsList;

        public Outlet_Details_Adapter(List<OutletDetails> outletDetailsList) {
            this.outletDetailsList = outletDetailsList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_pin_location, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // The action listeners below capture this row's values at bind time.
            final OutletDetails outletDetails = outletDetailsList.get(position);

            final String fldLatitude = outletDetails.getFldLatitude();
            final String fldLongitude = outletDetails.getFldLongitude();
            final String strDefinedRadius = outletDetails.getDefinedRadius();
            final String strOutletDistance = outletDetails.getOutletDistance();
            double definedRadius = 0;
            double outletDistance = 0;

            // A value that fails to parse leaves 0. If the radius fails, the distance is never
            // parsed either, and 0 >= 0 enables remarks.
            try {
                definedRadius = Double.parseDouble(strDefinedRadius);
                outletDistance = Double.parseDouble(strOutletDistance);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            String strSearchText = atv_dealer_name.getText().toString().trim();

            String strOutletPerson = outletDetails.getFldOutletPerson();
            holder.tv_owner.setText(String.format("%s", outletDetails.getFldOutletPerson()));
            holder.tv_owner_mobile.setText(String.format("%s", outletDetails.getFldOutletperMobile()));

            String strDealerCode = outletDetails.getFld_code();
            SpannableString spanString = new SpannableString(strDealerCode);
            int end= strDealerCode.length();
            spanString.setSpan(new StyleSpan(BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The name is wrapped in bold tags and the address goes after a line break. Both are
            // inserted as-is, so any < or & in them is read as HTML.
            holder.tv_name.setText(concatDealerInfo(outletDetails.getFldOutletName(), outletDetails.getFldOutletAddress()));

            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Editing needs stored dealer coordinates. An empty string or the literal
                    // "0.00000000" in either one counts as unset.
                    if (fldLatitude.length() == 0 || fldLatitude.equalsIgnoreCase("0.00000000") ||
                            fldLongitude.length() == 0 || fldLongitude.equalsIgnoreCase("0.00000000")) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Please set dealer location before editing.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false)
                                .setTitle("SET LOCATION")
                                .show();
                        return;
                    }


                    // Unlike the remark and add-dealer actions, edit checks the cached isAttend
                    // without reloading it from preferences.
                    if (isAttend) {
                        Bundle bundle = new Bundle();
                        // position is the one bound with this holder. The row's data goes to the
                        // registration screen with is_update set to yes.
                        bundle.putParcelable("outletDetails", outletDetailsList.get(position));
                        bundle.putString("is_update", "yes");

                        // Clearing the field fires the watcher. After an applied search this
                        // schedules a reload of the unfiltered first page, 2 s later.
                        atv_dealer_name.setText("");
                        startLimit = 0;
                        FragmentDealerRegistration fragmentEditDealerRegistration = new FragmentDealerRegistration();
                        fragmentEditDealerRegistration.setArguments(bundle);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, fragmentEditDealerRegistration);
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        ClassGlobal.showPunchAlert(getActivity(), (dialogInterface, i) -> {
                            callAddInOutFunction = true;
                            actHome.showCustomSelfieDialog();
                        });
                    }
                }
            });

            // Remarks are allowed only inside the dealer's radius. For example, radius "100" and
            // distance "250.5" give 100 >= 250.5, false, so the pin is hidden and remarks are
            // disabled.
            if (definedRadius >= outletDistance) {
                holder.imgPinLocation.setVisibility(View.VISIBLE);

                holder.ll_add_remark.setClickable(true);

                holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences sp = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                        isAttend = sp.getBoolean("isAttend", false);
                        if (isAttend) {
                            // Remarks need a known current position, because it is passed on to
                            // the remark screen.
                            if (latitude == 0 || longitude == 0) {
                                Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String outletId = outletDetails.getFldOutletId();
                            Bundle bundle = new Bundle();
                            bundle.putString("dealerName", outletDetails.getFldOutletName());
                            bundle.putString("outlet_id", outletId);
                            // These are the fragment's current coordinates, not the dealer's
                            // stored ones.
                            bundle.putDouble("latitude", latitude);
                            bundle.putDouble("longitude", longitude);
                            FragmentAddRemarkDealer fragmentAddRemarkDealer = new FragmentAddRemarkDealer();
                            fragmentAddRemarkDealer.setArguments(bundle);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.content_frame, fragmentAddRemarkDealer);
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            ClassGlobal.showPunchAlert(getActivity(), (dialogInterface, i) -> {
                                callAddInOutFunction = true;
                                actHome.showCustomSelfieDialog();
                            });
                        }
                    }
                });

            } else {
                holder.imgPinLocation.setVisibility(View.GONE);
                holder.ll_add_remark.setClickable(false);
            }

            // The call uses the outlet person's mobile number, the same one shown in
            // tv_owner_mobile.
            holder.ivCall.setOnClickListener(view -> {
                String strOutletMobileNumber = outletDetails.getFldOutletperMobile();
                startCallIntent(strOutletMobileNumber);
            });
            // dealerId is set first, so that a later broadcast, if one arrives, also saves this
            // dealer. The fragment's coordinates are passed as they are at tap time, and
            // addExistingDealerLocation checks those values, not the ones its own getLocation call
            // refreshes.
            holder.ivSetLocation.setOnClickListener(view -> {
                dealerId = outletDetails.getFldOutletId();
                addExistingDealerLocation(latitude, longitude);
            });

        }

        /**
         * Html.fromHtml returns a Spanned, which is wrapped in a SpannableString for the TextView.
         */
        private SpannableString concatDealerInfo(String companyName, String address) {
            return new SpannableString(Html.fromHtml("<b>" + companyName + "</b> <br>" + address));
        }

        @Override
        public int getItemCount() {
            // A null list shows as zero rows instead of failing.
            return outletDetailsList != null ? outletDetailsList.size() : 0;
        }

        /**
         * Returning the position gives every row its own view type. A holder is therefore only
         * reused for the same position, and listeners from an earlier bind stay with that row.
         */
        public int getItemViewType(int position) {
            return position;
        }


    }


    /**
     * Refreshes the shared location helpers and copies a position into latitude and longitude when
     * one is available. Existing non-zero coordinates are kept when no helper can supply a new
     * one.
     */
    public void getLocation() {
        // A new tracker is created on every call and stored in ActHome's static field. The request
        // builders read its network and GPS coordinates.
        ActHome.gpsTracker = new GPSTracker(getActivity());
        // When the helper is missing, reports it cannot locate, or has no location yet, a new
        // helper is created and no coordinates are taken on this pass.
        if (ActHome.getLocationUsingGoogleApi == null || !ActHome.getLocationUsingGoogleApi.canGetLocation() || ActHome.getLocationUsingGoogleApi.getLocation() == null) {
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        } else {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        }

        // Runs only while a coordinate is still zero. It gives a helper created just above one
        // immediate chance to supply a position.
        if (latitude == 0 || longitude == 0) {
            if (ActHome.getLocationUsingGoogleApi == null || !ActHome.getLocationUsingGoogleApi.canGetLocation() || ActHome.getLocationUsingGoogleApi.getLocation() == null) {
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            } else {
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            }
        }
    }

    /**
     * Shared between showDialog and the receiver, so that a broadcast can cancel the pending
     * timeout.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;

    /**
     * Shows a non-cancelable wait dialog and schedules a fallback that runs after
     * locationTryTimeout seconds unless a broadcast arrives first.
     */
    private void showDialog() {

        Context mContext = getActivity();

        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // The fallback acts only if the dialog is still showing. It then closes it, refreshes the
        // position and passes the current coordinates to utilities.broadcastLocation.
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

        pdCanceller = new Handler();
        // The delay is in milliseconds; the default of 30 seconds gives 30 * 1000 = 30000.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Receives each position broadcast, cancels the pending timeout, closes whatever dialog the
     * shared field holds, then routes the position by the flags.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Removing the callback stops the timeout fallback from also running once a real
                // position has arrived.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                // dialog is shared by every request in this fragment, so this closes whichever
                // progress dialog was shown last, even one from an unrelated request.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Missing extras default to 0, which every handler below treats as no fix and
                // answers with the location alert.
                double firstLatitude = intent.getDoubleExtra("latitude", 0);
                double firstLongitude = intent.getDoubleExtra("longitude", 0);

                // A punch wins over the other paths but waits while a dealer save is pending. In
                // that case the flag stays armed and the position is not used at all.
                if (callAddInOutFunction) {
                    if (dealerId.length() == 0) {
                        add_in_out_details(firstLatitude, firstLongitude);
                        // The flag is reset only after the punch is submitted, so a later
                        // broadcast does not submit it again.
                        callAddInOutFunction = false;
                    }
                } else if (currentDealerLocation) {
                    currentDealerLocation = false;
                    getDealerLocation(firstLatitude, firstLongitude);
                } else {
                    // Without any flag set, a position only matters when a dealer's set-location
                    // tap left its id in dealerId.
                    if (dealerId.length() > 0)
                        addExistingDealerLocation(firstLatitude, firstLongitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks for confirmation before a pin diagnosis and passes the broadcast position through on
     * Submit.
     */
    private void getDealerLocation(final double currentLat, final double currentLong) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Without a connection, Submit silently does nothing; Cancel just closes
                        // the dialog.
                        if (cd.isConnectingToInternet()) {
                            diagnosePinLocation(currentLat, currentLong);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        new AlertDialog.Builder(getActivity()).setMessage("For pin location diagnostic purpose you need to submit your dealer information ?")
                .setPositiveButton("Submit", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).setCancelable(false)
                .setTitle("Pin Location Diagnose").show();
    }

    /**
     * Sends the current and earlier positions with device details for dealerId. On a 200 answer it
     * loads the diagnostic outlet rows using the distance the server returns.
     */
    private void diagnosePinLocation(final double currentLat, final double currentLong) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        dialog.setCancelable(false);
        // As in the other senders, a zero in either coordinate shows the location alert instead of
        // sending anything.
        if (currentLat != 0 && currentLong != 0) {

            HashMap<String, String> params = new HashMap<>();
            params.put("empId", user_id);
            params.put("dealerId", dealerId);
            params.put("currentLat", String.valueOf(currentLat));
            params.put("currentLong", String.valueOf(currentLong));
            params.put("dealerListFetchingLatitude", String.valueOf(currentDealersFetchingLatitude));
            params.put("dealerListFetchingLongitude", String.valueOf(currentDealersFetchingLongitude));
            params.put("earlierLat", earlierLat);
            params.put("earlierLong", earlierLong);
            params.put("earlierRadius", earlierRadius);
            params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), currentLat, currentLong));

            params.put("mobileInfo", getMobileInfo());
            // Network details and the battery percentage are joined with "/"; for example, a
            // battery at 80 percent gives a value ending in "/80".
            params.put("batteryInfo", NetworkUtils.getNetworkInfo(getActivity()) + "/" + String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));

            try {
                RetrofitClient.getRetrofitAPI().diagnosePinLocation(params).enqueue(new Callback<BaseRetroResponse>() {
                    @Override
                    public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                        try {
                            dialog.dismiss();

                            if (response.body() != null) {

                                if (response.code() == 200) {

                                    BaseRetroResponse info = response.body();
                                    Toast.makeText(getActivity(), info.getMessage(), Toast.LENGTH_SHORT).show();

                                    // The server's result is turned into text with toString and
                                    // passed on as the outletDistance parameter of the next
                                    // request.
                                    final String updatedDistance = response.body().getResult().toString();

                                    getDiagnosticNearByOutlets(dealerId, updatedDistance);


                                } else {
                                    ClassGlobal.showErrorDialog(getActivity(), "Failed to send dealer location, please try again later", null);
                                }
                            } else {
                                ClassGlobal.showErrorDialog(getActivity(), "Failed to send dealer location, please try again later", null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                        // A failed call only closes the dialog; nothing is shown to the user.
                        dialog.dismiss();
                    }
                });
            } catch (Exception e) {

            }
        } else {
            dialog.dismiss();
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }
    }

    /**
     * Saves the given position as the location of dealerId, together with route history, tracker
     * readings and device state. On success it reloads the first page of dealers.
     */
    private void addExistingDealerLocation(final double lat, final double longitude) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        dialog.setCancelable(false);

        // Refreshes ActHome.gpsTracker and the coordinate fields before the parameters read the
        // tracker. The lat and longitude parameters themselves are not changed.
        getLocation();

        // The check uses the passed values, so a tap made before any fix shows the alert even if
        // getLocation has just found one.
        if (lat == 0 || longitude == 0) {
            dialog.dismiss();
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }//null listener
                    }).show();
            return;
        }

        try {

            Location oldlocation = new Location("");
            Location newLocation = new Location("");

            newLocation.setLatitude(lat);
            newLocation.setLongitude(longitude);

            SharedPreferences prefs = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
            oldlocation.setLatitude(prefs.getFloat("lastLatitude", 0));
            oldlocation.setLongitude(prefs.getFloat("lastLongitude", 0));

            double doubleLocationDifference = 0;
            // Same rule as for punches: the distance in metres from the last stored punch or save
            // position, or 0 when none is stored.
            if (oldlocation.getLatitude() != 0) {
                doubleLocationDifference = oldlocation.distanceTo(newLocation);
            }

            String strLocationRouteHistory = utilities.getLocationRouteHistory();
            String strGeoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitude);

            HashMap<String, String> params = new HashMap<>();

            params.put("dealerId", dealerId);
            params.put("userId", user_id);
            params.put("locationHistoryString", strLocationRouteHistory);
            params.put("latitude", String.valueOf(lat));
            params.put("longitude", String.valueOf(longitude));
            params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
            params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
            params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
            params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
            params.put("geoAddress", strGeoAddress);
            params.put("differenceByAndroid", String.valueOf(doubleLocationDifference));
            // mobile_info and mobile_imei are always sent empty from here.
            params.put("mobile_info", "");
            params.put("mobile_imei", "");
            params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
            params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));

            RetrofitClient.getRetrofitAPI().addExistingDealerLocation(params).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                    try {
                        dialog.dismiss();

                        if (response.body() != null) {

                            if (response.code() == 200) {

                                BaseRetroResponse info = response.body();
                                Toast.makeText(getActivity(), info.getMessage(), Toast.LENGTH_SHORT).show();

                                SharedPreferences.Editor spe = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).edit();
                                // The saved dealer position becomes the reference point for the
                                // next differenceByAndroid.
                                spe.putFloat("lastLatitude", (float) lat);
                                spe.putFloat("lastLongitude", (float) longitude);
                                spe.commit();

                                // Clearing dealerId stops later broadcasts from saving this dealer
                                // again. The reload sends an empty search text while the field
                                // keeps whatever was typed.
                                dealerId = "";
                                startLimit = 0;
                                get_outlet_details("");

                            } else {
                                ClassGlobal.showErrorDialog(getActivity(), "Failed to send dealer location, please try again later", null);
                            }
                        } else {
                            ClassGlobal.showErrorDialog(getActivity(), "Failed to send dealer location, please try again later", null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    dialog.dismiss();

                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes the permission launcher along, so that ClassGlobal.startCall can ask for permission
     * through this fragment when it needs to.
     */
    private void startCallIntent(String outletMobile) {
        ClassGlobal.startCall(getActivity(), callPhonePermissionResult, outletMobile);
    }

    //Call permission result
    private final ActivityResultLauncher<String> callPhonePermissionResult = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        // The launcher is created as a field initializer, which satisfies the rule that
        // registerForActivityResult be called before the fragment is created. A grant starts no
        // call by itself.
        if (isGranted) {
        }
    });


    /**
     * Builds one string of model, app version, API level and OS release, each part in its own try
     * block so one failure does not lose the rest.
     */
    private String getMobileInfo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            // Avoids repeating the maker's name. Manufacturer "Maker" with model "Maker A1" gives
            // "MODEL_Maker A1", while model "A1" gives "MODEL_Maker A1" as well.
            if (deviceModel.startsWith(manufacturer)) {
                model = "MODEL_" + deviceModel;
            } else {
                model = "MODEL_" + manufacturer + " " + deviceModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // versionName comes from this app's own package entry, for example "#APK_2.3".
            apkVersion = "#APK_" + info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            osVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The parts are joined without separators beyond their own prefixes, for example
            // "MODEL_Maker A1#APK_2.3#API_33#OS_13".
            mobileInfo = model + apkVersion + apiVersion + osVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileInfo;
    }


}
