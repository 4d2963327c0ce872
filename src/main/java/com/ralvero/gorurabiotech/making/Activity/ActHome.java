/*
 * Runs the home screen of a field-staff app. A navigation drawer and a bottom bar swap fragments
 * into content_frame, a WebView shows cached home HTML, and an attendance flow records In punches,
 * Out punches and pinned locations. A punch goes through a GPS and permission check, a confirm
 * alert, then the selfie dialog (vehicle, kilometres, photo) or the pin remark dialog. After that,
 * refreshLocation waits for a location broadcast or a timeout, and add_in_out_details posts a
 * multipart request. The server reply flips the isAttend and attend_date preferences and binds or
 * unbinds MyLocationService, so those preferences, the msg value and static fields such as
 * imageStoragePath and isSelfieTaken are the state every step reads. Start-up also fetches
 * organization HTML, content update dates and in-app updates, and setLocations uploads stored
 * locations.
 */
package com.ralvero.gorurabiotech.making.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.database.location.LocationRepository;
import com.ralvero.gorurabiotech.database.location.MyLocation;
import com.ralvero.gorurabiotech.location.MyLocationService;
import com.ralvero.gorurabiotech.location.UpdateBackgroundLocation;
import com.ralvero.gorurabiotech.location.UpdateGPSStatus;
import com.ralvero.gorurabiotech.making.Fragment.FragmentAboutUS;
import com.ralvero.gorurabiotech.making.Fragment.FragmentAddLeave;
import com.ralvero.gorurabiotech.making.Fragment.FragmentAddRemarkDealer;
import com.ralvero.gorurabiotech.making.Fragment.FragmentAddRemarkFarmer;
import com.ralvero.gorurabiotech.making.Fragment.FragmentCategoryProduct;
import com.ralvero.gorurabiotech.making.Fragment.FragmentContactUs;
import com.ralvero.gorurabiotech.making.Fragment.FragmentCrops;
import com.ralvero.gorurabiotech.making.Fragment.FragmentDealerRegistration;
import com.ralvero.gorurabiotech.making.Fragment.FragmentEditFarmer;
import com.ralvero.gorurabiotech.making.Fragment.FragmentEnquiry;
import com.ralvero.gorurabiotech.making.Fragment.FragmentExpenseMaster;
import com.ralvero.gorurabiotech.making.Fragment.FragmentFarmerRegistration;
import com.ralvero.gorurabiotech.making.Fragment.FragmentGallery;
import com.ralvero.gorurabiotech.making.Fragment.FragmentLastOutPunchDialog;
import com.ralvero.gorurabiotech.making.Fragment.FragmentLeaveList;
import com.ralvero.gorurabiotech.making.Fragment.FragmentLocationRoutes;
import com.ralvero.gorurabiotech.making.Fragment.FragmentLogin;
import com.ralvero.gorurabiotech.making.Fragment.FragmentNotifications;
import com.ralvero.gorurabiotech.making.Fragment.FragmentPinLocation;
import com.ralvero.gorurabiotech.making.Fragment.FragmentPlaceOrderAddProducts;
import com.ralvero.gorurabiotech.making.Fragment.FragmentProduct;
import com.ralvero.gorurabiotech.making.Fragment.FragmentProductDetails;
import com.ralvero.gorurabiotech.making.Fragment.FragmentProductList;
import com.ralvero.gorurabiotech.making.Fragment.FragmentSocialLink;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.ModelDailyTrans;
import com.ralvero.gorurabiotech.model.Vehicle;
import com.ralvero.gorurabiotech.utils.BatteryUtils;
import com.ralvero.gorurabiotech.utils.CameraUtils;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.DateTimeUtils;
import com.ralvero.gorurabiotech.utils.GPSTracker;
import com.ralvero.gorurabiotech.utils.GetLocationUsingGoogleApi;
import com.ralvero.gorurabiotech.utils.GpsEnabledReceiver;
import com.ralvero.gorurabiotech.utils.MyLocationHelper;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.ralvero.gorurabiotech.utils.NetworkUtils;
import com.ralvero.gorurabiotech.utils.SharedPreferencesGlobal;
import com.ralvero.gorurabiotech.utils.UpdateMobileInfo;
import com.ralvero.gorurabiotech.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SetLocations so LocationRepository can hand it stored locations, and
 * OnNavigationItemSelectedListener for the navigation view. It also implements
 * View.OnClickListener, so every drawer row and both camera buttons of the selfie sheet share the
 * one onClick switch.
 */
public class ActHome extends AppCompatActivity implements
        LocationRepository.SetLocations,
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Request code for the dealer-details path; openPinLocationFragment passes it to enableGps
     * when GPS is off.
     */
    public static final int REQUEST_ID = 111;

    /**
     * Static so it can be read without a reference to this activity; filled in onCreate and again
     * on every onBack.
     */
    public static String PACKAGE_NAME;

    FragmentManager fragmentManager;
    public static Toolbar toolbar;
    /**
     * Shared location helper. getLocation replaces it with a new instance whenever it cannot give
     * a location, and refreshLocation asks it for updates before each punch or pin.
     */
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    public static DrawerLayout drawer;
    private final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    BottomNavigationViewEx bottomNavigationViewEx;
    public static LinearLayout llBottomNavigationItems;
    /**
     * Path of the selfie to upload. onActivityResult sets it to the compressed file after a
     * capture, and add_in_out_details attaches a file part only when it is non-empty.
     */
    public static String imageStoragePath = "";
    /**
     * isSelfieTaken gates the selfie dialog's Submit button: showCustomSelfieDialog resets it to
     * false, and a successful capture in onActivityResult sets it to true.
     */
    public static boolean isProductCategory = false, isSelfieTaken = false, isIsSelfieTaken = false;
    /**
     * One field reused for the location-permission page, the selfie dialog and the pin remark
     * dialog; opening any of them replaces the reference to the previous one.
     */
    public static Dialog popup_dialog;
    public static ImageView ivSelfieImage;
    public static GPSTracker gpsTracker;
    /**
     * Request code for the batch asked for by allowPermissions; onRequestPermissionsResult takes
     * no action for it.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Request code for the background-location request in getBackgroundLocation; a grant under
     * this code binds MyLocationService.
     */
    public static final int REQUEST_ID_LOC_PERMISSIONS = 2;
    /**
     * True while the current request is a pin of the current location (type "3"), false for In and
     * Out punches. A successful pin with this set does not flip isAttend or attend_date.
     */
    public boolean doSendCurrentLocation = false;
    /**
     * Seconds showDialog waits for a location before its fallback runs, read from preferences with
     * a default of 30, which becomes a 30000 ms delay.
     */
    int locationTryTimeout;
    ImageView btnCancelPunch;
    EditText etRemark;
    /**
     * strVehicleTypeId comes from the spinner, strRemark from the pin remark dialog or the
     * launching intent, and dailyTranId from the punch response. currentDate is today as
     * dd-MM-yyyy, compared with attend_date.
     */
    String strVehicleTypeId = "", dailyTranId, strRemark = "", currentDate = "";
    private String file_extension;
    Utilities utilities;
    double latitude, longitude;
    TableRow tr_gallery, tr_login;
    TableRow tr_home, trSetHomeLoc;
    TableRow tr_products;
    TableRow tr_farmer;
    TableRow tr_expenses_list, tr_expenses_master;
    TableRow tr_contactus, tr_about_us;
    TableRow tr_social_network, tr_in_out;
    TableRow tr_dealer_enquiry, trDealerOptions, trSalesOrder, trEnquiry;
    TextView tv_login, txtNoThanks, txtPermission;
    TextView tv_in_out;
    LinearLayout llDealerOptions, llEmployeeOptions;
    ImageView ivDealerArrow, ivEmployeeArrow, ivMenu;
    TableRow tr_social, trTestimonial;
    TableRow trEmployeeOptions;
    View viewSetHomeLoc, viewRout, viewDealerOptions, viewEmployeeOptions, view_social_network, view_home,
            view_farmer, view_in_out, view_dealer_enquiry, view_expenses_master, view_expenses_list, view_about_us, view_contactus, seeDealer;

    private ProgressDialog dialog;
    BottomSheetDialog sheetDialog;
    /**
     * isAttend caches the stored isAttend flag. Most handlers reread it from preferences before
     * deciding, because a successful In punch writes the new stored value without changing this
     * copy.
     */
    boolean isGetProduct, isFarmer, is_login, isAttend;
    String user_type;
    ClassConnectionDetector cd;
    public static LinearLayout llBackCamera, llFrontCamera;
    /**
     * in_out_status is "1" for an In punch and "2" for an Out punch, fixed when the selfie dialog
     * opens. attend_date is the dd-MM-yyyy day of the last successful punch.
     */
    String in_out_status, attend_date;
    private SharedPreferences prefs;
    /**
     * Mirrors the msg preference: 1 after a successful In punch, 2 after an Out punch, 0 when
     * nothing is stored. The expense row uses it to decide whether the expense form may open.
     */
    private int msg;
    MenuItem navPinLocation;
    TableRow trCrops, trCollectionDetails, trCollectionWiseForm;
    TableRow trCollectionwiseTargetAchievement, trLocations;
    TableRow trDispatchList, trUserGuide,trLeave,trLeaveList,trOrderHistory;
    View viewDispatchList, viewCollectionDetails, viewCollectionWiseForm, viewCollectionwiseTargetAchievement;
    Button btnCancel, btnSubmit;
    Spinner spTravelingMode;
    /**
     * Kilometre reading sent with a punch: the opening value on In, the closing value on Out, or
     * the strInOutKm value from the launching intent for a forced Out punch.
     */
    String strStartingClosingKmAmount = "";
    View viewAddStock, viewSalesOrder,viewTestimonial,viewLeave,viewLeaveList,viewOrderHistory;
    TableRow trAddStock;
    TableRow trTargetAchievement, tr_notifications, trScheme;
    /**
     * wvHome shows the home HTML. wvUserGuide points at the WebView of the most recently built
     * guide dialog, so getOrganizationDetails can fill it when its response arrives.
     */
    WebView wvHome, wvUserGuide;
    private FrameLayout pinLayout;
    ImageView ivPinLocation;
    View viewTargetAchievement, view_notifications, viewSchemes, viewGuide;
    float fontSize;
    String user_id, user_name;
    private boolean setHomeLoc;

    /**
     * Wraps a plain string as a text/plain part for the multipart map built in add_in_out_details.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
    /**
     * One Handler and Runnable pair is shared by onPostCreate (mobile-info upload after 200 ms)
     * and showDialog (location timeout). Each assignment replaces the earlier pair, and
     * localBroadcastReceiver cancels whichever runnable is pending.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;

    /**
     * Set by refreshLocation and cleared by localBroadcastReceiver. Only the first location
     * broadcast after a punch request calls add_in_out_details; broadcasts with the flag clear are
     * ignored.
     */
    boolean callAddInOutFunction = false;

    /**
     * Set when the service binding connects. mBound tells onStop and stopBackgroundLocation
     * whether a binding exists to release.
     */
    private MyLocationService myLocationService;
    private boolean mBound = false;

    /**
     * Request code for the immediate in-app update flow; onActivityResult calls checkUpdate again
     * when that flow returns anything other than RESULT_OK.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 5001;
    private static final int RC_APP_UPDATE = 110;
    private AppUpdateManager mAppUpdateManager;
    /**
     * Created anew by each checkUpdate call, so each check uses a fresh manager.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Selfie part of the punch request. add_in_out_details rebuilds it on each call and leaves it
     * null for pin requests or when no image path is set.
     */
    MultipartBody.Part cameraSelfieImageUpload = null;
    private GpsEnabledReceiver gpsEnabledReceiver;
    private LocationRepository locationRepository;
    /**
     * Taken from the launching intent. When true, onCreate submits an Out punch at once, dated
     * lastOutPunchTime and located from stored location history rather than a new reading.
     */
    private boolean isForceOutPunch = false;
    /**
     * Time of the open punch to close. Its epoch milliseconds select the stored location and fill
     * the date and time fields of a forced Out punch.
     */
    private Date lastOutPunchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);
        // Starts the content-date check first; its reply only writes preferences, so no view needs
        // to exist yet.
        getProductUpdatedDate();

        cd = new ClassConnectionDetector(this);

        // Listens for connectivity, location-provider, user-background and screen on/off
        // broadcasts; unregisterReceiver releases it in onDestroy.
        gpsEnabledReceiver = new GpsEnabledReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(gpsEnabledReceiver, filter);

        // Checked here and again in every onResume.
        checkUpdate();

        // Built with this activity, which implements LocationRepository.SetLocations and so can
        // receive stored locations in setLocations.
        locationRepository = new LocationRepository(this);
        // Keeps the toolbar title in line with the fragment now in content_frame after any push or
        // pop.
        this.getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        if (currentFragment != null) {
                            updateActionBarTitle(currentFragment);
                        }

                    }
                });

        drawer = findViewById(R.id.drawer_layout);
        // Login and attendance state is read once here. Punch handlers reread isAttend later
        // because a punch response may have changed it since.
        prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getBoolean("is_login", false);
        user_type = prefs.getString("user_type", "");
        isAttend = prefs.getBoolean("isAttend", false);
        attend_date = prefs.getString("attend_date", "");
        // Falls back to 30 seconds when the preference is missing.
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);

        // Must exist before getLocation runs, since getLocation reads it through the static field.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);

        gpsTracker = new GPSTracker(this);
        utilities = new Utilities(this);

        getLocation();
        ContextCompat.registerReceiver(this, notificationBroadcastReceiver, new IntentFilter(""), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Delivers the location broadcast that completes a pending punch. Registered as not
        // exported, so only this app can send it to the receiver.
        ContextCompat.registerReceiver(this, localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        toolbar = findViewById(R.id.toolbar);
        fragmentManager = this.getSupportFragmentManager();
        setSupportActionBar(toolbar);
        setTitle("HOME");

        drawer = findViewById(R.id.drawer_layout);
        // Ties the hamburger icon to the drawer; syncState draws the icon for the drawer's current
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open, R.string.close);
        drawer.setDrawerListener(toggle);

        toggle.syncState();
        // With fragments on the back stack the navigation icon becomes an up arrow that runs
        // onBackPressed. At depth zero the title returns to HOME and the icon opens the drawer
        // again.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                } else {
                    setTitle("HOME");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    toggle.syncState();
                    toolbar.setNavigationOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawer.openDrawer(GravityCompat.START);
                        }
                    });
                }
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        TextView tv_nav_user_name = navigationView.findViewById(R.id.tv_navUserName);
        TextView tvNavAppVersionNo = navigationView.findViewById(R.id.tvNavAppVersionNo);
        // A blank stored name leaves the layout's default text in place.
        if (user_name != null && user_name.trim().length() > 0) {
            tv_nav_user_name.setText(user_name);
        }
        try {
            // Shows the installed versionName prefixed with "V "; a failed package lookup is only
            // logged.
            tvNavAppVersionNo.setText("V " + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tr_home = navigationView.findViewById(R.id.tr_home);
        trLocations = navigationView.findViewById(R.id.trLocations);
        trCrops = navigationView.findViewById(R.id.tr_crops);
        tr_products = navigationView.findViewById(R.id.tr_products);
        ivEmployeeArrow = navigationView.findViewById(R.id.ivEmployeeArrow);
        trEmployeeOptions = navigationView.findViewById(R.id.trEmployeeOptions);
        llEmployeeOptions = navigationView.findViewById(R.id.llEmployeeOptions);
        ivDealerArrow = navigationView.findViewById(R.id.ivDealerArrow);
        trDealerOptions = navigationView.findViewById(R.id.trDealerOptions);
        llDealerOptions = navigationView.findViewById(R.id.llDealerOptions);
        tr_dealer_enquiry = navigationView.findViewById(R.id.tr_dealer_enquiry);
        tr_farmer = navigationView.findViewById(R.id.tr_farmer);
        tr_expenses_master = navigationView.findViewById(R.id.tr_expenses_master);
        tr_login = navigationView.findViewById(R.id.tr_login);
        tr_contactus = navigationView.findViewById(R.id.tr_contactus);
        tr_in_out = navigationView.findViewById(R.id.tr_in_out);
        tr_notifications = navigationView.findViewById(R.id.tr_notifications);
        tr_social = navigationView.findViewById(R.id.tr_social);
        tr_about_us = navigationView.findViewById(R.id.tr_about_us);
        tr_gallery = navigationView.findViewById(R.id.tr_gallery);
        tr_expenses_list = navigationView.findViewById(R.id.tr_expenses_list);
        trEnquiry = navigationView.findViewById(R.id.trEnquiry);
        trSalesOrder = navigationView.findViewById(R.id.trSalesOrder);
        trOrderHistory = navigationView.findViewById(R.id.trOrderHistory);
        trTestimonial = navigationView.findViewById(R.id.trTestimonial);
        trAddStock = navigationView.findViewById(R.id.trAddStock);
        trCollectionDetails = navigationView.findViewById(R.id.trCollectionDetails);
        trCollectionWiseForm = navigationView.findViewById(R.id.trCollectionCollectionWiseForm);
        trCollectionwiseTargetAchievement = navigationView.findViewById(R.id.trCollectionwiseTargetAchievement);
        trLeaveList = navigationView.findViewById(R.id.trLeaveList);
        trLeave = navigationView.findViewById(R.id.trLeave);
        trTargetAchievement = navigationView.findViewById(R.id.trTargetAchievement);
        trDispatchList = navigationView.findViewById(R.id.trDispatchList);
        trUserGuide = navigationView.findViewById(R.id.trUserGuide);
        trScheme = navigationView.findViewById(R.id.trSchemes);
        view_home = navigationView.findViewById(R.id.view_home);
        viewSetHomeLoc = navigationView.findViewById(R.id.viewSetHomeLoc);
        viewRout = navigationView.findViewById(R.id.viewRout);
        viewDealerOptions = navigationView.findViewById(R.id.viewDealer);
        view_dealer_enquiry = navigationView.findViewById(R.id.view_dealer_enquiry);
        view_farmer = navigationView.findViewById(R.id.view_farmer);
        viewEmployeeOptions = navigationView.findViewById(R.id.viewEmployeeOptions);
        view_expenses_master = navigationView.findViewById(R.id.view_expenses_master);
        viewOrderHistory = navigationView.findViewById(R.id.viewOrderHistory);
        view_contactus = navigationView.findViewById(R.id.view_contact_us);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        view_notifications = navigationView.findViewById(R.id.view_notification);
        view_social_network = navigationView.findViewById(R.id.view_social_network);
        view_about_us = navigationView.findViewById(R.id.view_about_us);
        viewAddStock = navigationView.findViewById(R.id.viewAddStock);
        viewCollectionDetails = navigationView.findViewById(R.id.viewCollectionDetails);
        viewCollectionWiseForm = navigationView.findViewById(R.id.viewCollectionWiseForm);
        viewLeaveList = navigationView.findViewById(R.id.viewLeaveList);
        viewLeave = navigationView.findViewById(R.id.viewLeave);
        viewTargetAchievement = navigationView.findViewById(R.id.viewTargetAchievement);
        viewGuide = navigationView.findViewById(R.id.viewGuide);
        viewSchemes = navigationView.findViewById(R.id.viewSchemes);
        viewTestimonial = navigationView.findViewById(R.id.viewTestimonial);
        tv_login = navigationView.findViewById(R.id.tv_login);
        tv_in_out = navigationView.findViewById(R.id.tv_in_out);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        viewSalesOrder = navigationView.findViewById(R.id.viewSalesOrder);
        llBackCamera = findViewById(R.id.llBackCamera);
        llFrontCamera = findViewById(R.id.llFrontCamera);
        bottomNavigationViewEx = findViewById(R.id.bottom_navigation);
        ivPinLocation = findViewById(R.id.ivPinLocation);
        pinLayout = findViewById(R.id.pinLayout);
        llBottomNavigationItems = findViewById(R.id.llBottomNavigationItems);
        wvHome = findViewById(R.id.wvHome);
        PACKAGE_NAME = getApplicationContext().getPackageName();
        final WebSettings webSettings = wvHome.getSettings();
        webSettings.setJavaScriptEnabled(true); //enable if javascript is used in your html page
        wvHome.setWebViewClient(new MyWebViewClient());
        // The dimension comes back in pixels as a float; the cast drops the fraction before it
        // becomes the default font size.
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);
        // Cached home HTML is shown without a network call, and only an empty cache triggers
        // getOrganizationDetails. Encoding to Base64 and loading with the "base64" encoding keeps
        // characters such as '#' and '%' in the HTML from being read as URL syntax by loadData.
        String homeData = SharedPreferencesGlobal.getInstance(getApplicationContext()).getHomeData();
        if (homeData != null && !homeData.isEmpty()) {
            String homeDataBase64 = android.util.Base64.encodeToString(homeData.getBytes(), android.util.Base64.NO_PADDING);
            if (homeDataBase64 != null && !homeDataBase64.isEmpty()) {
                wvHome.loadData(homeDataBase64, "text/html; charset=utf-8", "base64");
            } else if (cd.isConnectingToInternet()) {
                getOrganizationDetails();
            }
        } else {
            getOrganizationDetails();
        }

        // Plain bottom bar: no animation or shifting modes, labels hidden, icons at size 32.
        bottomNavigationViewEx.enableAnimation(false);
        bottomNavigationViewEx.enableShiftingMode(false);
        bottomNavigationViewEx.enableItemShiftingMode(false);
        bottomNavigationViewEx.setTextVisibility(false);
        bottomNavigationViewEx.setIconSize(32);

        // Today in dd-MM-yyyy, the same pattern add_in_out_details uses when it stores
        // attend_date, so the two compare as plain strings.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        currentDate = dateFormat.format(c.getTime());

        navPinLocation = bottomNavigationViewEx.getMenu().findItem(R.id.navPinLocation);
        // A punch-in counts only if isAttend is set and attend_date is today. An In punch from an
        // earlier day falls to the else branch, which clears isAttend so the user must punch In
        // again.
        if (isAttend && currentDate.equals(attend_date)) {
            pinLayout.setVisibility(View.VISIBLE);
            prefs.edit().putInt("msg", 1).apply();
            tv_in_out.setText("OUT PUNCH");
            msg = 1;
            // On a freshly created activity the service has not connected yet, so
            // myLocationService is null here and getBackgroundLocation binds it.
            // onServiceConnected then starts the updates.
            if (myLocationService != null) {
                myLocationService.startLocationUpdatesService();
            } else {
                getBackgroundLocation();
            }
        } else {
            pinLayout.setVisibility(View.GONE);
            tv_in_out.setText("IN PUNCH");
            // msg keeps its stored value. After an Out punch it stays 2, so the expense form
            // remains reachable.
            msg = prefs.getInt("msg", 0);
            isAttend = false;
            SharedPreferences com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
            SharedPreferences.Editor editor = com_prefs == null ? null : com_prefs.edit();
            if (editor != null) {
                editor.putBoolean("isAttend", false);
                editor.commit();
            }
        }

        // Each drawer row routes to the shared onClick switch.
        tr_home.setOnClickListener(this);
        tr_products.setOnClickListener(this);
        tr_dealer_enquiry.setOnClickListener(this);
        tr_farmer.setOnClickListener(this);
        trEmployeeOptions.setOnClickListener(this);
        tr_expenses_master.setOnClickListener(this);
        tr_contactus.setOnClickListener(this);
        tr_in_out.setOnClickListener(this);
        tr_notifications.setOnClickListener(this);
        tr_about_us.setOnClickListener(this);
        tr_gallery.setOnClickListener(this);
        tr_social.setOnClickListener(this);
        trLeave.setOnClickListener(this);
        trUserGuide.setOnClickListener(this);
        tr_login.setOnClickListener(this);
        trSalesOrder.setOnClickListener(this);
        trLeaveList.setOnClickListener(this);
        trLocations.setOnClickListener(this);
        trEnquiry.setOnClickListener(this);
        trDealerOptions.setOnClickListener(this);
        trCrops.setOnClickListener(this);
        // Drawer and bottom-bar layout depends on login. The admin user gets catalogue rows and no
        // bottom bar or attendance rows. Other logged-in users get attendance, farmer, expense and
        // leave rows, and guests see only the public rows.
        if (is_login) {
            tv_login.setText("LOGOUT");
            // Compared without case, so "Admin" also takes this branch.
            if (user_name.equalsIgnoreCase("admin")) {
                bottomNavigationViewEx.setVisibility(View.GONE);
                tr_products.setVisibility(View.VISIBLE);
                tr_gallery.setVisibility(View.VISIBLE);
                viewEmployeeOptions.setVisibility(View.GONE);
                trEmployeeOptions.setVisibility(View.GONE);
                tr_notifications.setVisibility(View.VISIBLE);
                tr_farmer.setVisibility(View.GONE);
                view_farmer.setVisibility(View.GONE);
                tr_expenses_master.setVisibility(View.GONE);
                view_expenses_master.setVisibility(View.GONE);
                tr_in_out.setVisibility(View.GONE);
                view_in_out.setVisibility(View.GONE);
                tr_dealer_enquiry.setVisibility(View.GONE);
                viewLeave.setVisibility(View.GONE);
                viewLeaveList.setVisibility(View.GONE);
                trLeave.setVisibility(View.GONE);
                tr_social.setVisibility(View.GONE);
                allowPermissions();
            } else {
                // Shown once; showUserGuideDialogFirstTime sets the shown flag itself.
                boolean isUserGuideDataShown = SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserguidelinedataShown();
                if(!isUserGuideDataShown){
                    showUserGuideDialogFirstTime();
                }

                // Runtime permissions are not requested until the user accepts the explanation
                // page. After one acceptance, later starts request them directly.
                boolean isLocationPermission = SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserglocationPermission();
                if(!isLocationPermission){
                    showLocationDialogFirstTime();
                }else{
                    allowPermissions();
                }
                llBottomNavigationItems.setVisibility(View.VISIBLE);
                viewDealerOptions.setVisibility(View.VISIBLE);
                tr_farmer.setVisibility(View.VISIBLE);
                view_dealer_enquiry.setVisibility(View.VISIBLE);
                tr_in_out.setVisibility(View.VISIBLE);
                view_in_out.setVisibility(View.VISIBLE);
                tr_expenses_master.setVisibility(View.VISIBLE);
                viewEmployeeOptions.setVisibility(View.VISIBLE);
                trEmployeeOptions.setVisibility(View.VISIBLE);
                view_expenses_master.setVisibility(View.VISIBLE);
                viewLeave.setVisibility(View.VISIBLE);
                viewLeaveList.setVisibility(View.VISIBLE);
                trLeave.setVisibility(View.VISIBLE);
                tr_social.setVisibility(View.GONE);
                trUserGuide.setVisibility(View.VISIBLE);
                tr_notifications.setVisibility(View.VISIBLE);
            }
        } else {
            llBottomNavigationItems.setVisibility(View.GONE);
            tv_login.setText("LOGIN");
            tr_farmer.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);
            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);
            tr_in_out.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);
            tr_dealer_enquiry.setVisibility(View.GONE);
            view_dealer_enquiry.setVisibility(View.GONE);
            viewEmployeeOptions.setVisibility(View.GONE);
            trEmployeeOptions.setVisibility(View.GONE);
            viewLeave.setVisibility(View.GONE);
            viewLeaveList.setVisibility(View.GONE);
            trLeave.setVisibility(View.GONE);
            tr_social.setVisibility(View.GONE);
            trUserGuide.setVisibility(View.GONE);
            tr_notifications.setVisibility(View.VISIBLE);
        }


        // Extras come from a launch that asks for a forced Out punch. strInOutKm and
        // strPunchRemark fill the kilometre and remark fields sent with it.
        if (getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            data.getBundle("fromNotifications");
            isForceOutPunch = data.getBoolean("isForceOutPunch");
            // Null when the extra is absent; add_in_out_details reads it only when isForceOutPunch
            // is true.
            lastOutPunchTime = (Date) data.getSerializable("lastOutPunchTime");
            strStartingClosingKmAmount = data.getString("strInOutKm");
            strRemark = data.getString("strPunchRemark");
        }
        // Bottom-bar actions: products, a fresh home screen, farmer details and pin location. The
        // last two sit behind the same GPS and permission checks as the drawer rows.
        bottomNavigationViewEx.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                SharedPreferences com_prefs;
                switch (item.getItemId()) {
                    case R.id.navBottomProducts:
                        replaceFragment(new FragmentCategoryProduct());
                        break;
                    case R.id.navBottomHome:
                        // Starting a new instance and finishing this one rebuilds the home screen
                        // with an empty back stack.
                        Intent homeIntent = new Intent(ActHome.this, ActHome.class);
                        startActivity(homeIntent);
                        finish();
                        break;
                    case R.id.navBottomFarmer:
                        com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                        // Reread because a punch may have changed the stored flag since onCreate.
                        isAttend = com_prefs.getBoolean("isAttend", false);
                        drawer.closeDrawer(Gravity.LEFT);
                        try {
                            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                // enableGps is tried first with request code 999; the settings
                                // dialog appears only when it returns false.
                                if (!ActHome.getLocationUsingGoogleApi.enableGps(ActHome.this, 999)) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } else if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // Reached only when fine, coarse and background location are all
                                // missing; holding any one of them lets the action continue.
                                new AlertDialog.Builder(ActHome.this)
                                        .setMessage("Please allow location permission from setting and try again..!")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        }).show();
                            } else {
                                // Farmer details need an In punch from today. Otherwise the user
                                // confirms a punch and the selfie dialog opens with isFarmer set.
                                if (isAttend && currentDate.equals(attend_date)) {
                                    setTitle("FARMER DETAILS");
                                    replaceFragment(new FragmentEditFarmer());
                                } else {

                                    ClassGlobal.showPunchAlert(ActHome.this, (dialogInterface, which) -> {
                                            isFarmer = true;
                                            showCustomSelfieDialog();
                                    });

                                }
                            }//GPS end
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.navPinLocation:
                        try {
                            com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                            isAttend = com_prefs.getBoolean("isAttend", false);
                            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                if (!ActHome.getLocationUsingGoogleApi.enableGps(ActHome.this, 999)) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } else {
                                if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    new AlertDialog.Builder(ActHome.this)
                                            .setMessage("Please allow location permission from setting and try again..!")
                                            .setCancelable(false)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            }).show();
                                } else {
                                    // With a live punch-in, the pin path asks for confirmation and
                                    // then the remark dialog, whose Submit calls refreshLocation.
                                    // doSendCurrentLocation set here makes add_in_out_details send
                                    // type "3".
                                    if (isAttend && currentDate.equals(attend_date)) {//Its working as pin location fragment function
                                        doSendCurrentLocation = true;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                        builder.setMessage("Do you want to send your current location?")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        showCustomPinRemarkDialog();
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {

                                       // Without a live punch-in the pin button starts an ordinary
                                       // punch, so doSendCurrentLocation is cleared first and the
                                       // request goes out as In.
                                       ClassGlobal.showPunchAlert(ActHome.this, (dialogInterface, which) -> {
                                                doSendCurrentLocation = false;
                                                showCustomSelfieDialog();
                                       });
                                    }
                                }
                            }//GPS end
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
        // The floating pin button repeats the bottom bar's pin-location flow, with the same GPS,
        // permission and punch-state checks.
        ivPinLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                    isAttend = com_prefs.getBoolean("isAttend", false);
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (!ActHome.getLocationUsingGoogleApi.enableGps(ActHome.this, 999)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(ActHome.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                        } else {
                            if (isAttend && currentDate.equals(attend_date)) {//Its working as pin location fragment function
                                doSendCurrentLocation = true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                builder.setMessage("Do you want to send your current location?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                showCustomPinRemarkDialog();
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                ClassGlobal.showPunchAlert(ActHome.this, (dialogInterface, which) -> {
                                    doSendCurrentLocation = false;
                                    showCustomSelfieDialog();
                                });
                            }
                        }
                    }//GPS end
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs after all views and listeners exist. The forced branch of add_in_out_details sends
        // the location found in the repository, not these zero coordinates.
        if (isForceOutPunch)
            add_in_out_details(0, 0);
    }

    /**
     * Shows a progress dialog and starts MyLocationHelper. The dialog closes on the first update
     * or when the helper reports completion; the Location passed in is not stored.
     */
    private void updateHomeLocation() {
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(ActHome.this, getString(R.string.msg_getting_your_location));
        new MyLocationHelper(this, new MyLocationHelper.LocationUpdateListener() {
            @Override
            public void onUpdateLoc(Location location) {
                progressDialog.dismiss();
            }

            @Override
            public void onCompleteLoc() {
                progressDialog.dismiss();
            }

            @Override
            public void onStartLoc() {

            }
        });
    }

    /**
     * Returns false only for the dealer-options id, so that item is not shown as selected; every
     * other id returns true.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        return id != R.id.trDealerOptions;
    }

    @Override
    public void onClick(View v) {
        // Expanding or collapsing a drawer section keeps the drawer open
        boolean closeDrawer = true;
        switch (v.getId()) {
            case R.id.tr_login:
                // Logging out clears every key in the preferences file, including isAttend,
                // attend_date and msg, then restarts the home screen as a guest.
                if (is_login) {
                    DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                        // Only the positive button acts; No just closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    SharedPreferences com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = com_prefs.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent2 = new Intent(ActHome.this, ActHome.class);
                                    startActivity(intent2);
                                    finish();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Use the Builder class for convenient dialog construction
                    builder.setMessage("Are you sure to logout?")
                            .setIcon(R.mipmap.logo_transparent)
                            .setPositiveButton("Yes", o)
                            .setNegativeButton("No", o)
                            .setCancelable(false)
                            .setTitle("Exit")
                            .show();
                } else {
                    setTitle("Login");
                    replaceFragment(new FragmentLogin());
                }
                break;
            case R.id.tr_home:
                // Same reset as the bottom bar's Home item: a new instance and an empty back
                // stack.
                Intent i = new Intent(this, ActHome.class);
                startActivity(i);
                finish();
                break;
            case R.id.tr_in_out:
                // The punch direction here follows the stored isAttend alone; attend_date is not
                // compared on this path.
                isAttend = getSharedPreferences("gorura_biotech", MODE_PRIVATE).getBoolean("isAttend", false);
                try {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (!ActHome.getLocationUsingGoogleApi.enableGps(ActHome.this, 999)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(this)
                                .setMessage("Please allow location permission from setting and try again..!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
                    } else {
                        // Before an In punch, checkPunchStatus asks the server about the last
                        // transaction; an Out punch goes straight to the confirm alert.
                        String punchType = isAttend ? "Out" : "In";
                        if (!isAttend) {
                            checkPunchStatus();
                        } else {
                            showPunchAlert(punchType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.trSalesOrder:
                setTitle("PLACE ORDER");
                // Cleared each time a new order screen opens from the drawer.
                ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                replaceFragment(new FragmentPlaceOrderAddProducts());
                break;
            case R.id.tr_products:
                setTitle("PRODUCTS CATEGORY");
                replaceFragment(new FragmentCategoryProduct());
                break;
            case R.id.tr_notifications:
                setTitle("NOTIFICATIONS");
                replaceFragment(new FragmentNotifications());
                break;
            case R.id.trLeaveList:
                setTitle("LEAVE LIST");
                replaceFragment(new FragmentLeaveList());
                break;
            case R.id.trLocations:
                setTitle("ROUTE");
                replaceFragment(new FragmentLocationRoutes());
                break;
            case R.id.tr_dealer_enquiry:
                // Both branches pass type "Dealer". With no user_type, the registration form opens
                // on a cleared back stack. Otherwise the pin-location screen opens through
                // openPinLocationFragment, which checks GPS and permissions first.
                Bundle args = new Bundle();
                args.putString("type", "Dealer");
                if (user_type.equals("")) {
                    setTitle("DEALER REGISTRATION");
                    FragmentDealerRegistration registrationFragment = new FragmentDealerRegistration();
                    registrationFragment.setArguments(args);
                    FragmentManager fm = getSupportFragmentManager();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, registrationFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    setTitle("DEALER DETAILS");
                    Fragment fragment = new FragmentPinLocation();
                    fragment.setArguments(args);
                    openPinLocationFragment(fragment, REQUEST_ID);
                }
                break;
            case R.id.trEnquiry:
                replaceFragment(new FragmentEnquiry());
                break;
            case R.id.tr_farmer:
                // Same guard as the bottom bar's farmer item. This path also clears
                // doSendCurrentLocation before the selfie dialog, so the punch is sent as In or
                // Out.
                SharedPreferences com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                isAttend = com_prefs.getBoolean("isAttend", false);
                LocationManager manager = null;
                try {
                    manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (!ActHome.getLocationUsingGoogleApi.enableGps(this, 999)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(this)
                                .setMessage("Please allow location permission from setting and try again..!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
                    } else {
                        if (isAttend && currentDate.equals(attend_date)) {
                            setTitle("FARMER DETAILS");
                            replaceFragment(new FragmentEditFarmer());
                        } else {
                            ClassGlobal.showPunchAlert(ActHome.this, (dialogInterface, which) -> {
                                isFarmer = true;
                                doSendCurrentLocation = false;
                                showCustomSelfieDialog();
                            });
                        }
                    }//GPS end
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tr_expenses_master:
                // Expense form rule: msg 0 means no punch yet, and msg 1 with attend_date today
                // means still punched in; any other case opens the form. Example: msg 1 with
                // attend_date from an earlier day opens it.
                com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                isAttend = com_prefs.getBoolean("isAttend", false);
                msg = com_prefs.getInt("msg", 0);
                if (msg == 0) {
                    Toast.makeText(this, "You need to In punch before filling expense form..!", Toast.LENGTH_LONG).show();
                } else {
                    if (msg == 1 && currentDate.equals(attend_date)) {
                        Toast.makeText(this, "You need to Out punch before filling expense form..!", Toast.LENGTH_LONG).show();
                    } else {
                        replaceFragment(new FragmentExpenseMaster());
                    }
                }
                break;
            case R.id.tr_gallery:
                setTitle("GALLERY");
                replaceFragment(new FragmentGallery());
                break;
            case R.id.trLeave:
                setTitle("LEAVE");
                replaceFragment(new FragmentAddLeave());
                break;
            case R.id.tr_contactus:
                setTitle("CONTACT US");
                replaceFragment(new FragmentContactUs());
                break;
            // Toggles the dealer section and flips its arrow; closeDrawer false keeps the drawer
            // open.
            case R.id.trDealerOptions: {
                closeDrawer = false;
                // isExpand is the state before the tap, so a visible section collapses and its
                // arrow turns down.
                boolean isExpand = llDealerOptions.getVisibility() == View.VISIBLE;
                llDealerOptions.setVisibility(isExpand ? View.GONE : View.VISIBLE);
                ivDealerArrow.setImageResource(isExpand ? R.drawable.ic_round_keyboard_arrow_down_24 : R.drawable.ic_baseline_keyboard_arrow_up_24);
                break;
            }
            case R.id.trEmployeeOptions: {
                closeDrawer = false;
                boolean isExpand = llEmployeeOptions.getVisibility() == View.VISIBLE;
                llEmployeeOptions.setVisibility(isExpand ? View.GONE : View.VISIBLE);
                ivEmployeeArrow.setImageResource(isExpand ? R.drawable.ic_round_keyboard_arrow_down_24 : R.drawable.ic_baseline_keyboard_arrow_up_24);
                break;
            }
            case R.id.tr_crops:
                setTitle("CROP WISE PRODUCTS");
                replaceFragment(new FragmentCrops());
                break;
            case R.id.tr_about_us:
                setTitle("ABOUT US");
                replaceFragment(new FragmentAboutUS());
                break;
            case R.id.tr_social:
                setTitle("SOCIAL");
                replaceFragment(new FragmentSocialLink());
                break;
            // These ids are clicked inside the camera-choice bottom sheet, which set this activity
            // as their listener, so sheetDialog is set whenever these cases run. The camera
            // activity starts only when CameraUtils reports the permissions held, and the sheet
            // then closes.
            case R.id.llBackCamera:
                if (CameraUtils.checkPermissions(this)) {
                    Intent i1 = new Intent(this, ActCamera.class);
                    startActivity(i1);
                    sheetDialog.dismiss();
                }
                break;
            case R.id.llFrontCamera:
                if (CameraUtils.checkPermissions(this)) {
                    Intent i1 = new Intent(this, ActFrontCamera.class);
                    startActivity(i1);
                    sheetDialog.dismiss();
                }
                break;
            case R.id.trUserGuide:
                showUserGuideDialog();
                break;
        }

        // Every case except the two section toggles ends with the drawer closed.
        if (closeDrawer) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }


    /**
     * Needs both fine and coarse location before binding MyLocationService with BIND_AUTO_CREATE,
     * which creates the service when it is not running.
     */
    private void getBackgroundLocation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            bindService(new Intent(this, MyLocationService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

            // From Android 10, background location is a separate permission. When it is missing,
            // it is requested under REQUEST_ID_LOC_PERMISSIONS, and onRequestPermissionsResult
            // binds once it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    bindService(new Intent(this, MyLocationService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_ID_LOC_PERMISSIONS);
                }
            }
        }
    }

    /**
     * Unbinds only when a binding exists, since unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private void stopBackgroundLocation() {
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * Builds the guide dialog from cached HTML. When none is cached it starts
     * getOrganizationDetails, which fills wvUserGuide once the response arrives.
     */
    private void showUserGuideDialogFirstTime(){
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_userguide_view, null, false);
        wvUserGuide = layout.findViewById(R.id.wvUserGuide);
        ImageView ivClose = layout.findViewById(R.id.ivClose);

        final WebSettings webSettings = wvUserGuide.getSettings();
        // Turns on file access, plugins, zoom controls and JavaScript for the guide HTML.
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        wvUserGuide.setWebChromeClient(new WebChromeClient());
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);

        String userGuidelineData = SharedPreferencesGlobal.getInstance(ActHome.this).getUserGuidelineData();
        if (userGuidelineData != null && !userGuidelineData.isEmpty()) {
            String userGuideDataBase64 = android.util.Base64.encodeToString(userGuidelineData.getBytes(), android.util.Base64.NO_PADDING);
            if (userGuideDataBase64 != null && !userGuideDataBase64.isEmpty()) {
                wvUserGuide.loadData(userGuideDataBase64, "text/html; charset=utf-8", "base64");
            } else if (cd.isConnectingToInternet()) {
                getOrganizationDetails();
            }
        } else {
            getOrganizationDetails();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
        builder.setView(layout);
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();

        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The shown flag is saved before display, so closing the dialog at once still counts as
        // seen.
        SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserguidelinedataShown(true);
        alertDialog.show();
    }

    /**
     * Same dialog as the first-time version, with overview mode on and no change to the shown
     * flag; opened from the drawer's user-guide row.
     */
    private void showUserGuideDialog() {
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_userguide_view, null, false);
        wvUserGuide = layout.findViewById(R.id.wvUserGuide);
        ImageView ivClose = layout.findViewById(R.id.ivClose);

        final WebSettings webSettings = wvUserGuide.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        wvUserGuide.setWebChromeClient(new WebChromeClient());
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);

        String userGuidelineData = SharedPreferencesGlobal.getInstance(ActHome.this).getUserGuidelineData();
        if (userGuidelineData != null && !userGuidelineData.isEmpty()) {
            String userGuideDataBase64 = android.util.Base64.encodeToString(userGuidelineData.getBytes(), android.util.Base64.NO_PADDING);
            if (userGuideDataBase64 != null && !userGuideDataBase64.isEmpty()) {
                wvUserGuide.loadData(userGuideDataBase64, "text/html; charset=utf-8", "base64");
            } else if (cd.isConnectingToInternet()) {
                getOrganizationDetails();
            }
        } else {
            getOrganizationDetails();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
        builder.setView(layout);
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();

        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Zeroes the lastLatitudeDetails and lastLongitudeDetails keys after an Out punch; commit
     * writes them synchronously.
     */
    private void removeLocServiceLatLong() {
        SharedPreferences com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
// creating object of SharedPreferences.Editor
        SharedPreferences.Editor editor = com_prefs.edit();
//updating the values in shared preference file
        editor.putFloat("lastLatitudeDetails", 0);
        editor.putFloat("lastLongitudeDetails", 0);
        editor.commit();
    }

    /**
     * Asks the server for the user's last transaction before an In punch. A true status shows the
     * force-out-punch alert, whose button opens FragmentLastOutPunchDialog with the returned
     * transaction. A false status continues to the In confirmation.
     */
    private void checkPunchStatus() {
        // The progress dialog is dismissed in both callbacks before anything else.
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(this, "Please wait while loading...");
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        RetrofitClient.getRetrofitAPI().getLastTransaction(params).enqueue(new Callback<BaseRetroResponse<ModelDailyTrans>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ModelDailyTrans>> call, Response<BaseRetroResponse<ModelDailyTrans>> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    if(response.body().getStatus()) {
                        ClassGlobal.getAlertDialog(ActHome.this, null, getString(R.string.msg_force_out_punch), (dialogInterface, which) -> {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dailyTransaction", response.body().getResult());
                            FragmentLastOutPunchDialog.showAsDialog(getSupportFragmentManager(), bundle);
                        }, null, false).show();
                    }else{
                        showPunchAlert("In");
                    }
                } else {
                    // A non-success HTTP reply or an empty body only shows a toast with the HTTP
                    // message.
                    Toast.makeText(getApplicationContext(), "Request fail: " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ModelDailyTrans>> call, Throwable t) {
                progressDialog.dismiss();
                ClassGlobal.showResponseError(ActHome.this, t, null);
            }
        });
    }

    /**
     * Confirms the punch direction, for example "Are you sure you want to Punch Out?"; only Yes
     * continues.
     */
    private void showPunchAlert(String strPunchType) {
        DialogInterface.OnClickListener o = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    openPunchFragment();
                    break;
            }
        };

        new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.mipmap.logo_transparent)
                .setMessage("Are you sure you want to Punch " + strPunchType + "?")
                .setPositiveButton("Yes", o).setNegativeButton("No", o).setCancelable(false).show();
    }

    /**
     * Clears both flags so the punch is neither a farmer visit nor a pin, and add_in_out_details
     * picks In or Out from isAttend.
     */
    private void openPunchFragment() {
        isFarmer = false;
        doSendCurrentLocation = false;
        showCustomSelfieDialog();
    }


    /**
     * Full-screen explanation page shown before any runtime permission request. Allow stores true
     * and requests the permissions; No thanks stores false, so the page returns on the next start.
     */
    private void showLocationDialogFirstTime() {
        popup_dialog = new Dialog(ActHome.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_location_page);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtPermission = popup_dialog.findViewById(R.id.txtPermission);
        txtNoThanks = popup_dialog.findViewById(R.id.txtNoThanks);
        txtPermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserglocationPermission(true);
                popup_dialog.dismiss();
                allowPermissions();
            }
        });
        txtNoThanks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserglocationPermission(false);
                popup_dialog.dismiss();
            }
        });
        popup_dialog.show();
    }
    /**
     * Clears the back stack and shows the fragment one level deep, but only when GPS is on and at
     * least one location permission is held; requestCode goes to enableGps.
     */
    public void openPinLocationFragment(Fragment fragment, int requestCode) {
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (!ActHome.getLocationUsingGoogleApi.enableGps(this, requestCode)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setMessage("Please allow location permission from setting and try again..!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so the new fragment
                // sits alone on the stack.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }//GPS end
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Releases the three receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        // One try block covers all three calls, and any failure is only logged.
        try {
            unregisterReceiver(gpsEnabledReceiver);
            unregisterReceiver(notificationBroadcastReceiver);
            unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list of missing runtime permissions: storage, fine and coarse location, camera,
     * and phone state on Android 11 and later. Background location is asked for alone, on Android
     * 10 and later, only once every other permission is held. Example: a first start with nothing
     * granted asks for the first set, and a later call with all of them granted asks for
     * background location only.
     */
    private void allowPermissions() {

        int readExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int permissionBackgroundLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && readPhonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Android 11 and later reject background location requested together with foreground
        // location, so the else branch runs only on a call where every other permission is already
        // granted.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);

        } else if (permissionBackgroundLocation != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Runs after onCreate. It rereads user_id, refreshes coordinates and posts UpdateMobileInfo
     * 200 ms later with whatever latitude and longitude getLocation found.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        user_id = getSharedPreferences("gorura_biotech", MODE_PRIVATE).getString("user_id", "");
        getLocation();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    new UpdateMobileInfo(ActHome.this, user_id, latitude, longitude, user_type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 200);
    }

    /**
     * Copies coordinates from the helper when it can give a location, otherwise builds a new
     * helper. A second attempt follows if either coordinate is still exactly 0.0, for example when
     * no location was available on the first try. If both attempts fail, latitude and longitude
     * keep their previous values.
     */
    public void getLocation() {
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() &&
                ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(ActHome.this, this);
        }
        if (latitude == 0.0 || longitude == 0.0) {
            if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() &&
                    ActHome.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(ActHome.this, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the open drawer and stops there; otherwise sets the title for the screen being
     * returned to, then handles the back stack by its depth.
     */
    public void onBack() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        int len = fm.getBackStackEntryCount();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Refreshed here as well as in onCreate.
        ActHome.PACKAGE_NAME = getPackageName();
        // Picks the title for the screen shown after the pop, based on the class of the fragment
        // being left. For example, leaving product details shows PRODUCTS.
        if (currentFragment != null) {
            String fragName = currentFragment.getClass().getName();
            if (fragName.equals(FragmentProductDetails.class.getName())) {
                setTitle("PRODUCTS");
            } else if (fragName.equals(FragmentProduct.class.getName())) {
                // A product list opened from a single category goes back to a new home screen and
                // resets the flag.
                if (ClassGlobal.isOneCategory) {
                    ClassGlobal.isOneCategory = false;
                    startActivity(new Intent(this, ActHome.class));
                } else {
                    setTitle("PRODUCTS CATEGORY");
                }
            } else if (fragName.equals(FragmentProductList.class.getName())) {
                setTitle("CROP WISE PRODUCTS");
            } else if (fragName.equals(FragmentEnquiry.class.getName())) {
                setTitle("PRODUCT DETAILS");
            } else if (fragName.equals(FragmentAddRemarkDealer.class.getName())) {
                setTitle("DEALER DETAILS");
            } else if (fragName.equals(FragmentAddRemarkFarmer.class.getName())) {
                setTitle("FARMER DETAILS");
            } else if (fragName.equals(FragmentDealerRegistration.class.getName())) {
                setTitle("DEALER DETAILS");
            } else if (fragName.equals(FragmentFarmerRegistration.class.getName())) {
                setTitle("FARMER DETAILS");
            }
        }
        // Depth 0 asks before finishAffinity closes the app. Depth 1 restarts the home screen
        // instead of popping, and deeper stacks pop one entry.
        if (len == 0) {
            DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finishAffinity();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
            // Use the Builder class for convenient dialog construction
            builder.setMessage("Are you sure to exit?")
                    .setIcon(R.mipmap.logo_transparent)
                    .setPositiveButton("Yes", o)
                    .setNegativeButton("No", o)
                    .setCancelable(false)
                    .setTitle("Exit")
                    .show();
        } else if (len == 1) {
            Intent intent = new Intent(ActHome.this, ActHome.class);
            startActivity(intent);
            finish();
        } else {
            // For depth 3 the index is 1. If the fragment at that position in getFragments is the
            // order screen, its onResume runs before the pop.
            int index = len - 2;
            if (index >= 0) {
                try {
                    Fragment fragment = fm.getFragments().get(index);
                    if (fragment instanceof FragmentPlaceOrderAddProducts) {
                        fragment.onResume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getSupportFragmentManager().popBackStack();
        }
    }

    ProgressDialog pDialog;
    /**
     * Completes a pending punch. It first cancels the pending progressRunnable so the timeout does
     * not also fire. When a request is pending, it closes the location dialog, reads the latitude
     * and longitude extras (0 when absent) and calls add_in_out_details.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                double lat, longtd;
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callAddInOutFunction) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    lat = intent.getDoubleExtra("latitude", 0);
                    longtd = intent.getDoubleExtra("longitude", 0);
                    add_in_out_details(lat, longtd);
                    callAddInOutFunction = false;
                } else {
                    callAddInOutFunction = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Opens the notifications list when the broadcast carries fromNotifications true.
     */
    BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getBoolean("fromNotifications", false)) {
                replaceFragment(new FragmentNotifications());
            }
        }
    };
    /**
     * Fetches organization details, stores the home, about-us, contact and user-guide HTML plus
     * the organization fields, and shows the home HTML and the guide in the guide dialog. A missing
     * key throws inside the listener, and nothing is saved.
     */
    private void getOrganizationDetails() {
        try {
            // POST to getOrganizationDetails with an empty parameter map.
            final StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getOrganizationDetails",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String strorganization_name = jsonObject.get("organizationName").toString();
                                String strorganization_address = jsonObject.get("organizationAddress").toString();
                                String strorganization_email = jsonObject.get("organizationEmail").toString();
                                String strorganization_contact = jsonObject.get("organizationContact").toString();
                                String strorganization_Lat = jsonObject.get("organizationLat").toString();
                                String strorganization_Lng = jsonObject.get("organizationLang").toString();
                                String strorganization_home = jsonObject.get("organizationHome").toString();
                                String strorganization_contactus = jsonObject.get("organizationContactUs").toString();
                                String strorganization_about_us = jsonObject.get("organizationAboutUs").toString();
                                String strorganization_user_guide = jsonObject.get("organizationUserGuide").toString();
                                // The four HTML blocks go to SharedPreferencesGlobal; the six
                                // organization fields go to the app preferences with a synchronous
                                // commit.
                                SharedPreferencesGlobal.getInstance(getApplicationContext()).saveUserGuideLine(strorganization_user_guide);
                                SharedPreferencesGlobal.getInstance(getApplicationContext()).saveAboutUsData(strorganization_about_us);
                                SharedPreferencesGlobal.getInstance(getApplicationContext()).saveContactUsData(strorganization_contactus);
                                SharedPreferencesGlobal.getInstance(getApplicationContext()).saveHomeData(strorganization_home);
                                SharedPreferences com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                                SharedPreferences.Editor editor = com_prefs.edit();
                                editor.putString("organizationName", strorganization_name);
                                editor.putString("organizationAddress", strorganization_address);
                                editor.putString("organizationEmail", strorganization_email);
                                editor.putString("organizationContact", strorganization_contact);
                                editor.putString("organizationLat", strorganization_Lat);
                                editor.putString("organizationLang", strorganization_Lng);
                                editor.commit();
                                String homeDataBase64 = android.util.Base64.encodeToString(strorganization_home.getBytes(), android.util.Base64.NO_PADDING);
                                if (homeDataBase64 != null && !homeDataBase64.isEmpty()) {
                                    wvHome.loadData(homeDataBase64, "text/html; charset=utf-8", "base64");
                                }
                                // wvUserGuide stays null until a guide dialog has been built, so
                                // without one the guide HTML is only saved.
                                if (wvUserGuide != null) {
                                    wvUserGuide.loadData(android.util.Base64.encodeToString(strorganization_user_guide.getBytes(), android.util.Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VolleyError", error.toString());
                        }
                    }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

            };
            // 60-second timeout with Volley's default retry count and backoff multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ClassGlobal.getRequestQueue(this).add(postRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds and posts the punch or pin request. Type codes are "1" In, "2" Out and "3" pin
     * location, and a forced Out punch is always "2".
     */
    private void add_in_out_details(final double lat, final double longtd) {
        // pDialog is dismissed on every exit path: both catch blocks and both callbacks.
        pDialog = ClassGlobal.showProgressDialog(this, "Loading Details Please Wait...!");
        try {
            long createdDateTimeStamp;
            String lastPunchTypeIo = "";
            // Seconds since the epoch, used in the upload file name.
            Long tsLong = System.currentTimeMillis() / 1000;
            String ts = tsLong.toString();
            Date now = Calendar.getInstance().getTime();
            SimpleDateFormat fileDateFormat = new SimpleDateFormat("ddMMyyyy");
            String today = fileDateFormat.format(now);
            // Forced Out punches use the stored punch time. Other requests keep
            // createdDateTimeStamp at 0 and take their type from doSendCurrentLocation, then
            // isAttend.
            if(isForceOutPunch){
                lastPunchTypeIo = "2";
                createdDateTimeStamp = lastOutPunchTime.getTime();
            }else {
                createdDateTimeStamp = 0;
                if (doSendCurrentLocation) {
                    lastPunchTypeIo = "3";//Its working as pin location fragment function
                } else {
                    if (isAttend) {
                        lastPunchTypeIo = "2";//Out punch
                    } else {
                        lastPunchTypeIo = "1";//In Punch
                    }
                }
            }
            // Reset first, so a pin request or a punch without a selfie path sends no image part.
            cameraSelfieImageUpload = null;
            if(imageStoragePath != null && !imageStoragePath.isEmpty()){
                File imageFile = new File(ActHome.imageStoragePath);
                // Keeps the dot with the extension, for example ".jpg".
                file_extension = ActHome.imageStoragePath.substring(ActHome.imageStoragePath.lastIndexOf("."));
                // The regex removes each run of whitespace. Example: user "Field Agent", In punch,
                // ".jpg" file gives "FieldAgent_1_<ddMMyyyy>_<seconds>_.jpg".
                file_extension = user_name.replaceAll("\\s+", "") + "_" + lastPunchTypeIo + "_"
                        + today + "_" + ts + "_" + file_extension;

                // The form field name follows the type: startingKmImage for In and closingKmImage
                // for Out. A pin gets no image part.
                if (lastPunchTypeIo.equals("1")) {
                    cameraSelfieImageUpload = MultipartBody.Part.createFormData("startingKmImage", file_extension, RequestBody.create(MediaType.parse("image/*"), imageFile));
                } else if (lastPunchTypeIo.equals("2")) {
                    cameraSelfieImageUpload = MultipartBody.Part.createFormData("closingKmImage", file_extension, RequestBody.create(MediaType.parse("image/*"), imageFile));
                }
            }

            /*Create difference distance location start*/
            Location loc1 = new Location("");
            // loc1 is the new point and loc2 the point stored after the last successful request. A
            // stored latitude of 0 means none, and the distance stays 0.0. Otherwise distanceTo
            // gives metres; two points about 1 km apart send roughly 1000.
            loc1.setLatitude(lat);
            loc1.setLongitude(longtd);

            Location loc2 = new Location("");
            // Both values are read as floats, so the stored point has float precision.
            float lastLatitudeDetails = getSharedPreferences("gorura_biotech", MODE_PRIVATE).getFloat("lastLatitude", 0);
            float lastLongitudeDetails = getSharedPreferences("gorura_biotech", MODE_PRIVATE).getFloat("lastLongitude", 0);
            double diffAndroidDisLatLng = 0.0;
            loc2.setLatitude(lastLatitudeDetails);
            loc2.setLongitude(lastLongitudeDetails);
            if (loc2.getLatitude() != 0) {
                diffAndroidDisLatLng = loc2.distanceTo(loc1);
            }
            /*=============== Create difference distance location End================*/
            String locationRouteHistoryString = utilities.getLocationRouteHistory();
            // The route history and address are computed for every request, though only the
            // non-forced branch puts them in the map.
            String geoAddress = ClassGlobal.getGeoAddress(this, lat, longtd);

            Map<String, RequestBody> map = new HashMap<>();
            map.put("user_id", ActHome.toRequestBody(user_id));
            map.put("in_out_status", ActHome.toRequestBody(lastPunchTypeIo));

            // A forced Out punch sends the first stored location returned for the punch time, or
            // zeros with a fixed "No Record found in device" address when the repository returns
            // none. The isForceOutPunch flag is sent too.
            if(isForceOutPunch){
                List<MyLocation> locations = locationRepository.getLocationsAsync(createdDateTimeStamp);
                if(!locations.isEmpty()) {
                    MyLocation myLocation = locations.get(0);
                    map.put("latitude", ActHome.toRequestBody(String.valueOf(myLocation.getLatitude())));
                    map.put("longitude", ActHome.toRequestBody(String.valueOf(myLocation.getLongitude())));
                    map.put("geoAddress", ActHome.toRequestBody(myLocation.getAddress().trim()));
                }else{
                    map.put("latitude", ActHome.toRequestBody("0"));
                    map.put("longitude", ActHome.toRequestBody("0"));
                    map.put("geoAddress", ActHome.toRequestBody("No Record found in device"));
                }
                map.put("isForceOutPunch", ActHome.toRequestBody(String.valueOf(isForceOutPunch)));
            }else{
                map.put("latitude", ActHome.toRequestBody(String.valueOf(lat)));
                map.put("longitude", ActHome.toRequestBody(String.valueOf(longtd)));
                map.put("networkLatitude", ActHome.toRequestBody(String.valueOf(gpsTracker.getNetworkLatitude())));
                map.put("networkLongitude", ActHome.toRequestBody(String.valueOf(gpsTracker.getNetworkLongitude())));
                map.put("gpsLatitude", ActHome.toRequestBody(String.valueOf(gpsTracker.getGPSLatitude())));
                map.put("gpsLongitude", ActHome.toRequestBody(String.valueOf(gpsTracker.getGPSLongitude())));
                map.put("differenceByAndroid", ActHome.toRequestBody(String.valueOf(diffAndroidDisLatLng)));
                map.put("locationHistoryString", ActHome.toRequestBody(locationRouteHistoryString));
                map.put("geoAddress", ActHome.toRequestBody(geoAddress));
            }

            map.put("strBatteryInfo", ActHome.toRequestBody(String.valueOf(BatteryUtils.getBatteryPercentage(this))));
            map.put("strNetworkInfo", ActHome.toRequestBody(NetworkUtils.getNetworkInfo(this)));
            // Date and time fields are added only for a forced punch with a positive timestamp;
            // otherwise they are left out of the map.
            if(isForceOutPunch && (createdDateTimeStamp > 0)) {
                map.put("date", ActHome.toRequestBody(DateTimeUtils.getFormattedDatetime("yyyy-MM-dd", createdDateTimeStamp)));
                map.put("time", ActHome.toRequestBody(DateTimeUtils.getFormattedDatetime("hh:mm:ss a", createdDateTimeStamp)));
            }
            map.put("strStartingClosingKmAmount", ActHome.toRequestBody(strStartingClosingKmAmount));
            map.put("strVehicleTypeId", ActHome.toRequestBody(strVehicleTypeId));
            map.put("pinRemark", ActHome.toRequestBody(strRemark));
            try {
                // Effectively final copy of the timestamp for use inside the callback; it is 0
                // unless the punch is forced.
                long finalLastOutPunchTimeStamp = createdDateTimeStamp;
                RetrofitClient.getRetrofitAPI().addInoutDetails(map, cameraSelfieImageUpload).enqueue(new Callback<BaseRetroResponse<String>>() {
                    @Override
                    public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                        pDialog.dismiss();
                        try {
                            // Success needs a body with status true. utilities.truncateDatabase
                            // runs first. Then, unless this was a pin, the stored isAttend is
                            // flipped and attend_date set to today, and the point is saved as the
                            // last request location.
                            if (response.body() != null && response.body().getStatus()) {
                                utilities.truncateDatabase();
                                try {
                                    SharedPreferences com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = com_prefs.edit();
                                    if (!doSendCurrentLocation) {//Its working as pin location fragment function
                                        editor.putBoolean("isAttend", !isAttend);
                                        editor.putString("attend_date", DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
                                    }
                                    editor.putFloat("lastLatitude", (float) lat);
                                    editor.putFloat("lastLongitude", (float) longtd);
                                    editor.commit();
                                    // This local msg is the server message, which selects the
                                    // branch: "1" In, "2" Out, "3" pin. Any other value saves the
                                    // preferences above but shows nothing.
                                    String msg = "";
                                    if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                        msg = response.body().getMessage();
                                    }
                                    // dailyTranId is the text after the first hyphen of the
                                    // result, for example "ok-57" gives "57". Without a hyphen it
                                    // keeps its previous value.
                                    String[] resultParts = response.body().getResult().split("-");
                                    if(resultParts.length > 1)
                                        dailyTranId = resultParts[1];
                                    // In: the success dialog relaunches home, the label switches,
                                    // and msg 1 is stored. Location updates start on the bound
                                    // service or through a new binding, and background location
                                    // and GPS status are reported with the new dailyTranId.
                                    if (msg.equals("1")) {// IN Punch 1
                                        ClassGlobal.showSuccessDialog(ActHome.this, "Punched In Successfully",
                                                v -> startActivity(new Intent(ActHome.this, ActHome.class)));
                                        // Only the drawer label changes here; the pin button's
                                        // visibility is set by the relaunched screen's onCreate
                                        // check.
                                        tv_in_out.setText("OUT PUNCH");
                                        prefs.edit().putInt("msg",1).apply();
                                        if (myLocationService != null) {
                                            myLocationService.requestLocationUpdates();
                                        } else {
                                            getBackgroundLocation();
                                        }
                                        UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId, finalLastOutPunchTimeStamp);
                                        UpdateGPSStatus.updateGpsStatus(ActHome.this);
                                    } else if (msg.equals("2")) {//Out Punch 2
                                        ClassGlobal.showSuccessDialog(ActHome.this, "Punched Out Successfully",
                                                v -> replaceFragment(new FragmentExpenseMaster()));
                                        removeLocServiceLatLong();
                                        tv_in_out.setText("IN PUNCH");
                                        prefs.edit().putInt("msg",2).apply();
                                        isAttend = false;
                                        SharedPreferences com_prefs1 = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                                        com_prefs1.edit().putInt("msg", 2).apply();
                                        com_prefs1 = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = com_prefs1 == null ? null : com_prefs1.edit();
                                        if (editor1 != null) {
                                            editor1.putBoolean("isAttend", false);
                                            editor1.commit();
                                        }
                                        isForceOutPunch = false;
                                        pinLayout.setVisibility(View.GONE);
                                        Location lastLatLng = new Location("");
                                        lastLatLng.setLatitude(lat);
                                        lastLatLng.setLongitude(longtd);
                                        Utilities.shopOutOnOutPunch(ActHome.this, lastLatLng);
                                        if (myLocationService != null) {
                                            myLocationService.removeLocationUpdates();
                                        }else {
                                            stopBackgroundLocation();
                                        }
                                        UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId, finalLastOutPunchTimeStamp);
                                        UpdateGPSStatus.updateGpsStatus(ActHome.this);
                                    } else if (msg.equals("3")) {//Its working as pin location fragment function
                                        ClassGlobal.showSuccessDialog(ActHome.this, "Pin Successfully",
                                                v -> startActivity(new Intent(ActHome.this, ActHome.class)));
                                        UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId);
                                        UpdateGPSStatus.updateGpsStatus(ActHome.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ClassGlobal.showErrorDialog(ActHome.this, getString(R.string.msg_something_wrong_exclamation), null);
                                }
                            } else {
                                // A missing body or a false status shows the server message when
                                // there is one, otherwise a generic error.
                                String error = "Something Went Wrong..!";
                                if (response.body() != null && response.body().getMessage() != null)
                                    error = response.body().getMessage();
                                ClassGlobal.showErrorDialog(ActHome.this, error, null);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("Exception", ex.toString());
                            ClassGlobal.showErrorDialog(ActHome.this, getString(R.string.msg_something_wrong_exclamation), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                        pDialog.dismiss();
                        Log.e("onFailure", "" + t.getMessage());
                        ClassGlobal.showResponseError(ActHome.this, t, null);
                    }
                });
            } catch (Exception ex) {
                pDialog.dismiss();
                ClassGlobal.showErrorDialog(this, getString(R.string.msg_something_wrong_exclamation), null);
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            pDialog.dismiss();
            ex.printStackTrace();
            ClassGlobal.showErrorDialog(ActHome.this, getString(R.string.msg_something_wrong_exclamation), null);
        }
    }

    /**
     * Starts the location wait for a punch or pin. An exception from the receiver registration is
     * only logged, and the wait still starts.
     */
    private void refreshLocation() {
        try {
            ContextCompat.registerReceiver(this, localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDialog();
        // Resets the helper's static counters before asking for fresh updates.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        getLocationUsingGoogleApi.requestLocationUpdates();
        // Set after the request call returns. The receiver runs on the main thread, so no
        // broadcast is handled before this method finishes and the flag is in place.
        callAddInOutFunction = true;
    }

    /**
     * Shows a non-cancelable progress dialog and arms a timeout. After locationTryTimeout seconds,
     * if the dialog still shows, it is closed, getLocation refreshes the coordinates, and they go
     * to utilities.broadcastLocation. If localBroadcastReceiver runs first, it removes this
     * runnable, so only one of the two paths proceeds.
     */
    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(ActHome.this, latitude, longitude);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // Seconds to milliseconds; the default 30 becomes 30000.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Every destination opened this way replaces the whole back stack. Depth is one after the
     * commit, and onBack's depth-1 rule then leads back to a fresh home screen.
     */
    private void replaceFragment(Fragment fragment) {
        if (drawer != null) {
            drawer.closeDrawer(Gravity.LEFT);
        }
        FragmentManager fm = getSupportFragmentManager();
        // The pop is queued before the transaction below, and the fragment manager runs queued
        // operations in order, so the stack is empty when the new entry is added.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Only FragmentPinLocation changes the title; the other two matches leave the title set by the
     * caller.
     */
    private void updateActionBarTitle(Fragment fragment) {
        String fragName = fragment.getClass().getName();
        if (fragName.equals(FragmentCategoryProduct.class.getName())) {

        } else if (fragName.equals(FragmentEditFarmer.class.getName())) {

        } else if (fragName.equals(FragmentPinLocation.class.getName())) {
            setTitle("DEALER DETAILS");
        }
    }

    /**
     * Shared by In, Out and farmer punches. Vehicle types load in the background when the device
     * is online and a user is logged in.
     */
    public void showCustomSelfieDialog() {
        if (cd.isConnectingToInternet() && !user_id.equals("")) {
            getVehicleType();
        }
        isSelfieTaken = false;
        popup_dialog = new Dialog(this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_dialogue_selfie_sec);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ivSelfieImage = popup_dialog.findViewById(R.id.ivSelfieImage);
        btnSubmit = popup_dialog.findViewById(R.id.btnSubmit);
        spTravelingMode = popup_dialog.findViewById(R.id.spTravelingMode);
        TextInputLayout textInputLayoutOpeningKm = popup_dialog.findViewById(R.id.textInputLayoutOpeningKm);
        TextInputLayout textInputLayoutClosingKm = popup_dialog.findViewById(R.id.textInputLayoutClosingKm);
        EditText etOpeningKm = popup_dialog.findViewById(R.id.etOpeningKm);
        EditText etClosingKm = popup_dialog.findViewById(R.id.etClosingKm);
        btnCancelPunch = popup_dialog.findViewById(R.id.btnCancelForInPunchOutPunchCancel);
        // Decided once from isAttend. On Out, the opening reading saved at In is shown read-only,
        // defaulting to "0".
        in_out_status = isAttend ? "2" : "1";
        if (this.in_out_status.equals("2")) {
            etOpeningKm.setCursorVisible(false);
            etOpeningKm.setFocusable(false);
            String openingKm = prefs.getString("openingKm","0");
            etOpeningKm.setText(openingKm);
        }
        // The chosen vehicle drives the km fields. A vehicle whose opening/closing km value is "0"
        // hides both; otherwise the opening field shows, and the closing field shows only on Out.
        // On In, a new choice clears the opening reading.
        spTravelingMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Vehicle vehicle = (Vehicle) spTravelingMode.getSelectedItem();
                strVehicleTypeId = vehicle.getFld_vehicle_type_id();
                if(!in_out_status.equals("2")){//when user select vehicle type at In Punch time
                    etOpeningKm.setText("");
                }
                if (vehicle.getFld_opening_closing_km().equals("0")) {
                    textInputLayoutOpeningKm.setVisibility(View.GONE);
                    textInputLayoutClosingKm.setVisibility(View.GONE);
                } else {
                    textInputLayoutOpeningKm.setVisibility(View.VISIBLE);
                    textInputLayoutClosingKm.setVisibility(in_out_status.equals("2") ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Cancel clears the selfie flag and sends nothing.
        btnCancelPunch.setOnClickListener(v -> {
            isSelfieTaken = false;
            popup_dialog.dismiss();
        });
        btnSubmit.setOnClickListener(view -> {
            // Closing is parsed first, so an empty closing field throws before opening is parsed
            // and both stay 0. Example: Out with opening 120 and closing 100 fails the range check
            // below; 120 and 150 passes and "150" is sent.
            String strInpPunchKm = etOpeningKm.getText().toString();
            double OpeningKm = 0d, ClosingKm = 0d;
            try {
                ClosingKm = Double.parseDouble(etClosingKm.getText().toString().trim());
                OpeningKm = Double.parseDouble(strInpPunchKm);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Checks run in order: selfie taken, visible opening field filled, closing filled on
            // Out, closing not below opening on Out. With both km fields hidden on Out the parsed
            // values are 0 and 0, so the range check passes.
            if (!isSelfieTaken) {
                Toast.makeText(this, "Please take selfie..!", Toast.LENGTH_SHORT).show();
            } else if (textInputLayoutOpeningKm.getVisibility() == View.VISIBLE &&
                    etOpeningKm.getText().toString().trim().length() == 0) {
                ClassGlobal.showErrorDialog(this, "Please Enter Kilometer Manually..!", null);
                etOpeningKm.requestFocus();
            } else if (textInputLayoutClosingKm.getVisibility() == View.VISIBLE && in_out_status.equals("2") &&
                    etClosingKm.getText().toString().trim().length() == 0) {
                ClassGlobal.showErrorDialog(this, "Please Enter Closing Km..!", null);
                etClosingKm.requestFocus();
            } else if (in_out_status.equals("2") && OpeningKm > ClosingKm) {
                ClassGlobal.showErrorDialog(this, "Closing KM cannot be less than opening KM..!", null);
                etClosingKm.requestFocus();
            } else {
                // On In, the opening reading and spinner position are saved so the Out dialog can
                // show and lock them.
                if (in_out_status.equals("1")) {
                    strStartingClosingKmAmount = etOpeningKm.getText().toString();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("openingKm", strStartingClosingKmAmount);
                    editor.putInt("travelingMode", spTravelingMode.getSelectedItemPosition());
                    editor.apply();
                }else{
                    strStartingClosingKmAmount = etClosingKm.getText().toString();
                }
                popup_dialog.dismiss();
                // After the dialog closes, the location wait starts, and the receiver or the
                // timeout path sends the request.
                refreshLocation();
            }
        });
        // Tapping the photo opens the camera-choice sheet; its buttons go to onClick, which starts
        // ActCamera or ActFrontCamera.
        ivSelfieImage.setOnClickListener(view -> {
            if (CameraUtils.checkPermissions(this)) {
                sheetDialog = new BottomSheetDialog(this);
                sheetDialog.setContentView(R.layout.custom_dialog_selfie);
                sheetDialog.setCanceledOnTouchOutside(false);
                ImageView ivClose = sheetDialog.findViewById(R.id.ivClose);
                LinearLayout llBackCamera = sheetDialog.findViewById(R.id.llBackCamera);
                LinearLayout llFrontCamera = sheetDialog.findViewById(R.id.llFrontCamera);
                llBackCamera.setOnClickListener(this);
                llFrontCamera.setOnClickListener(this);
                if (ivClose != null)
                    ivClose.setOnClickListener(view1 -> sheetDialog.dismiss());
                sheetDialog.show();
            }
        });
        popup_dialog.show();
    }

    /**
     * Fills spTravelingMode from the server. showCustomSelfieDialog calls this before finding the
     * spinner, but the reply is handled later on the main thread, after the spinner field is set.
     */
    private void getVehicleType() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        try {
            RetrofitClient.getRetrofitAPI().getVehicleType(params).enqueue(new Callback<BaseRetroResponse<ArrayList<Vehicle>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Response<BaseRetroResponse<ArrayList<Vehicle>>> response) {
                    try {
                        dialog.dismiss();
                        if (response.body() != null && response.body().getStatus()) {
                            ArrayList<Vehicle> result = response.body().getResult();
                            if (result.size() > 0) {
                                // On Out with a saved travelingMode, the saved position is
                                // selected and the spinner disabled, so Out reuses the In vehicle.
                                if (prefs.contains("travelingMode") && isAttend) {
                                    vehicleAdapter(result);
                                    spTravelingMode.setSelection(prefs.getInt("travelingMode", 0), true);
                                    spTravelingMode.setEnabled(false);
                                    return;
                                }
                                // Otherwise it looks for entries whose admin id is set and not
                                // "0". A match with km "0" is selected and ends the loop; a match
                                // needing km is selected, but later matches override it. Example:
                                // [A admin "0", B admin "3" km "1", C admin "5" km "0"] selects B,
                                // then C, and stops. With no match the adapter is not set.
                                for (int i = 0; i < result.size(); i++) {
                                    if (result.get(i).getFld_vehicle_type_id_admin() != null) {
                                        if (!result.get(i).getFld_vehicle_type_id_admin().equals("0")) {
                                            if(result.get(i).getFld_opening_closing_km().equals("0")) {
                                                vehicleAdapter(result);
                                                spTravelingMode.setSelection(i);
                                                return;
                                            }else{
                                                vehicleAdapter(result);
                                                spTravelingMode.setSelection(i);
                                            }
                                        }
                                    }
                                }
                            } else {
                                ClassGlobal.showWarningDialog(ActHome.this, "No record found for vehicles", null);
                            }
                        } else {
                            // The warning text is the server message when present.
                            String errorMsg = "Unable to get vehicle details";
                            if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty())
                                errorMsg = response.body().getMessage();
                            ClassGlobal.showWarningDialog(ActHome.this, errorMsg, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showResponseError(ActHome.this, t, null);
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(this, e.getMessage(), null);
        }
    }

    /**
     * ArrayAdapter shows each Vehicle through its toString() in text1 of the spinner_dropdown
     * layout.
     */
    private void vehicleAdapter(ArrayList<Vehicle> vehicleArrayList) {
        ArrayAdapter<Vehicle> arrayAdapter = new ArrayAdapter<Vehicle>(this, R.layout.spinner_dropdown, R.id.text1, vehicleArrayList);
        spTravelingMode.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the same camera-choice sheet as tapping the selfie image, after CameraUtils reports
     * the permissions held.
     */
    public void openCamera() {
        if (CameraUtils.checkPermissions(this)) {
            sheetDialog = new BottomSheetDialog(this);
            sheetDialog.setContentView(R.layout.custom_dialog_selfie);
            sheetDialog.setCanceledOnTouchOutside(false);
            ImageView ivClose = sheetDialog.findViewById(R.id.ivClose);
            LinearLayout llBackCamera = sheetDialog.findViewById(R.id.llBackCamera);
            LinearLayout llFrontCamera = sheetDialog.findViewById(R.id.llFrontCamera);
            llBackCamera.setOnClickListener(this);
            llFrontCamera.setOnClickListener(this);
            ivClose.setOnClickListener(view -> sheetDialog.dismiss());
            sheetDialog.show();
        }
    }

    /**
     * Collects an optional remark for a pin. The caller has already set doSendCurrentLocation, so
     * Submit's refreshLocation leads to a type "3" request carrying the remark. Cancel leaves the
     * remark empty and sends nothing.
     */
    public void showCustomPinRemarkDialog() {
        strRemark = "";
        popup_dialog = new Dialog(ActHome.this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_dialog_pin_remark);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        etRemark = popup_dialog.findViewById(R.id.etRemark);
        btnSubmit = popup_dialog.findViewById(R.id.btnSubmit);
        btnCancel = popup_dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_dialog.dismiss();
                strRemark = "";
            }
        });
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_dialog.dismiss();
                strRemark = etRemark.getText().toString();
                refreshLocation();
            }
        });
        popup_dialog.show();
    }
    /**
     * Asks a camera app to write into a new file from CameraUtils, passing the CAMERA_FACING extra
     * as 0. compressedImageFile holds that target until onActivityResult compresses it under
     * CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
     */
    public void captureImage() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        compressedImageFile = CameraUtils.getOutputMediaFile(this, CameraUtils.MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(this, compressedImageFile));
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }
    /**
     * Dexter checks camera and storage permissions. With all granted and the image type, it
     * captures; a permanent denial shows the settings alert; a rationale request goes straight on
     * to the system prompt.
     */
    public void requestCameraPermission(final int mediaTypeImage) {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (mediaTypeImage == CameraUtils.MEDIA_TYPE_IMAGE) {
                                try {
                                    captureImage();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    /**
     * file is the compressed copy made in onActivityResult; compressedImageFile is the capture
     * target.
     */
    File file, compressedImageFile;
    /**
     * Only GOTO SETTINGS acts, through CameraUtils.openSettings; CANCEL just closes.
     */
    public void showPermissionsAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Permissions required!")
                .setMessage("Camera needs few permissions to work properly. Grant them in settings.")
                .setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraUtils.openSettings(ActHome.this);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.d("UPDATE", "Update flow failed! Result code: " + resultCode);
                // If the update is cancelled or fails,
                // you can request to start the update again.
                checkUpdate();
            }
        }
        // Only RESULT_OK results go further. Camera captures are handled here, and every other
        // request code is passed to each attached fragment.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                // imageStoragePath first holds the raw capture, which refreshGallery receives,
                // then switches to the compressed file that add_in_out_details uploads.
                if (compressedImageFile != null) {
                    imageStoragePath = compressedImageFile.getAbsolutePath();
                }
                try {
                    file = new Compressor(this).compressToFile(compressedImageFile);
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    ivSelfieImage.setVisibility(View.VISIBLE);
                    ivSelfieImage.setImageBitmap(bitmap);
                    // Set only after the bitmap is shown. An IOException from compression leaves
                    // it false, so Submit keeps asking for a selfie.
                    isSelfieTaken = true;
                    if (file != null) {
                        CameraUtils.refreshGallery(this, imageStoragePath);
                        imageStoragePath = file.getAbsolutePath();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * LocationRepository callback. Sends all stored locations as one JSON array together with
     * dailyTranId. The sent locations are removed only when the server returns status true.
     * dailyTranId is set only by a punch response in this activity and is null before that.
     */
    @Override
    public void setLocations(List<MyLocation> listLocations) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<MyLocation>>() {
        }.getType();
        // Gson serializes the whole list with its generic type into one JSON array string.
        JsonElement element = gson.toJsonTree(listLocations, type);
        JsonArray allLocations = element.getAsJsonArray();
        String allLocationLog = allLocations.toString();
        Log.d("AllLocations", allLocationLog);
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", user_id);
            params.put("dailyTranId", dailyTranId);
            params.put("strAllLocations", allLocationLog);
            RetrofitClient.getRetrofitAPI().addLocation(params).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    try {
                        if (response.body() == null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_something_wrong_exclamation), Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 200) {
                            if (response.body().getStatus()) {
                                locationRepository.removeLocations(listLocations);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    t.fillInStackTrace();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the service binding whenever the activity stops; mBound prevents a second unbind.
     */
    @Override
    protected void onStop() {
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    /**
     * On connect it takes the service from its LocalBinder, which works for a service in this
     * process, and starts location updates. On disconnect it stops updates and drops the
     * reference.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyLocationService.LocalBinder binder = (MyLocationService.LocalBinder) service;
            myLocationService = binder.getService();
            myLocationService.startLocationUpdatesService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (myLocationService != null) {
                myLocationService.removeLocationUpdates();
            }
            myLocationService = null;
            mBound = true;

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for an immediate update each time the screen returns to the foreground.
        checkUpdate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the background-location request acts here; grantResults[0] is that single
        // permission.
        if (requestCode == REQUEST_ID_LOC_PERMISSIONS) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bindService(new Intent(this, MyLocationService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the immediate update flow when the store reports an available update that allows that
     * type. The result returns to onActivityResult under APP_UPDATE_REQUEST_CODE.
     */
    private void checkUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, ActHome.this, APP_UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Compares the server's latest change dates for products, gallery, certificates and videos
     * with the stored ones. A different value stores the new date and sets the matching isGet flag
     * to true; this method only ever sets those flags to true. Example: a new product date sets
     * isGetProduct and leaves the other three alone when they match.
     */
    private void getProductUpdatedDate() {
        try {
            final StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getUpdatedDate",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String strProductUpdatedDate = jsonObject.get("maxDateProduct").toString();
                                String strGalleryUpdatedDate = jsonObject.get("maxDateGallery").toString();
                                String strCertificatesUpdatedDate = jsonObject.get("maxDateCertificates").toString();
                                String strVideoUpdatedDate = jsonObject.getString("maxDateVideo");

                                SharedPreferences com_prefs = getSharedPreferences("gorura_biotech", MODE_PRIVATE);
                                String lastProductUpdatedDate = com_prefs.getString("productUpdatedDate", "");
                                String lastgalleryUpdatedDate = com_prefs.getString("galleryUpdatedDate", "");
                                String lastcertificatesUpdatedDate = com_prefs.getString("certificatesUpdatedDate", "");
                                String lastVideoUpdatedDate = com_prefs.getString("videoUpdatedDate", "");

                                SharedPreferences.Editor editor = com_prefs.edit();

                                // Each of the four checks is independent, and one commit writes
                                // all changes together.
                                if (!strProductUpdatedDate.equals(lastProductUpdatedDate)) {
                                    editor.putBoolean("isGetProduct", true);
                                    editor.putString("productUpdatedDate", strProductUpdatedDate);
                                }
                                if (!strGalleryUpdatedDate.equals(lastgalleryUpdatedDate)) {
                                    editor.putBoolean("isGetGallery", true);
                                    editor.putString("galleryUpdatedDate", strGalleryUpdatedDate);
                                }
                                if (!strCertificatesUpdatedDate.equals(lastcertificatesUpdatedDate)) {
                                    editor.putBoolean("isGetCertificates", true);
                                    editor.putString("certificatesUpdatedDate", strCertificatesUpdatedDate);
                                }
                                if (!strVideoUpdatedDate.equals(lastVideoUpdatedDate)) {
                                    editor.putBoolean("isGetVideo", true);
                                    editor.putString("videoUpdatedDate", strVideoUpdatedDate);
                                }
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VolleyError", error.toString());
                        }
                    }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ClassGlobal.getRequestQueue(this).add(postRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Links containing "read_more" open the about-us screen. Every other URL loads in the same
     * WebView, and returning true keeps the system from opening it in another app.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("read_more")) {
                replaceFragment(new FragmentAboutUS());
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }
}
