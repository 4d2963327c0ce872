package com.ralvero.gorurabiotech;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.ralvero.gorurabiotech.utils.CameraUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * App-wide settings and the small helpers every screen shares: dialogs, form errors, geocoding,
 * fragment navigation, request bodies and the punch state ActHome keeps in "gorura_biotech".
 */
public class ClassGlobal {

    /**
     * The server. It runs on this machine; the port comes from the system property "gorura.port"
     * (8089 by default). Both URLs end in "/" because paths are appended to them.
     */
    public static String Base_Url = "http://127.0.0.1:" + System.getProperty("gorura.port", "8089") + "/";
    public static String IMAGE_URL = Base_Url + "uploads/";

    /** Action of the location broadcast (double extras "latitude" and "longitude"). */
    public static String BROADCAST_NAME = "com.ralvero.gorurabiotech.LOCATION";
    /** Action FragmentPinLocation listens on. */
    public static String BROADCAST_NAME_FRAGMENT = "com.ralvero.gorurabiotech.LOCATION_FRAGMENT";
    public static String SIGNATURE_IMAGE_NAME = "";
    /** Set while a product list with a single category is shown, so Back returns home. */
    public static boolean isOneCategory = false;

    private static final String PUNCH_DATE_FORMAT = "dd-MM-yyyy";

    // ---------------------------------------------------------------- request bodies

    private static RequestQueue requestQueue;

    /** The one Volley queue the screens share, so that no request starts threads of its own. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    /** The image file as a multipart part, or null (no part is sent) when there is no file. */
    public static MultipartBody.Part getMultipartBodyFromImgPath(String imgPath, String partName) {
        if (imgPath == null || imgPath.isEmpty()) return null;
        File file = new File(imgPath);
        if (!file.exists()) return null;
        return MultipartBody.Part.createFormData(partName, file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
    }

    // ---------------------------------------------------------------- dialogs

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void showErrorDialog(Context context, String message, View.OnClickListener onOk) {
        showMessageDialog(context, "Error", message, onOk, false);
    }

    public static void showWarningDialog(Context context, String message, View.OnClickListener onOk) {
        showWarningDialog(context, message, onOk, false);
    }

    /** With showCancel the dialog asks: Ok runs onOk, Cancel only closes it. */
    public static void showWarningDialog(Context context, String message, View.OnClickListener onOk, boolean showCancel) {
        showMessageDialog(context, "Warning", message, onOk, showCancel);
    }

    public static void showSuccessDialog(Context context, String message, View.OnClickListener onOk) {
        showMessageDialog(context, "Success", message, onOk, false);
    }

    /** Shows a failed request (Retrofit Throwable or VolleyError) as an error dialog. */
    public static void showResponseError(Context context, Throwable error, View.OnClickListener onOk) {
        String message;
        if (error instanceof IOException || error instanceof NetworkError || error instanceof TimeoutError) {
            message = "Unable to reach the server. Please check your internet connection..!";
        } else if (error != null && error.getMessage() != null) {
            message = error.getMessage();
        } else {
            message = "Something Went Wrong..!";
        }
        showErrorDialog(context, message, onOk);
    }

    /** Asks the user, who has not punched in today, to In punch; Yes runs onYes. */
    public static void showPunchAlert(Context context, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(context)
                .setMessage("You have not punched in today. Do you want to In punch now?")
                .setCancelable(false)
                .setPositiveButton("Yes", onYes)
                .setNegativeButton("No", null)
                .show();
    }

    /** Built but not shown. A null positive listener still gives an Ok button that closes it. */
    public static AlertDialog getAlertDialog(Context context, String title, String message,
                                             DialogInterface.OnClickListener onPositive,
                                             DialogInterface.OnClickListener onNegative,
                                             boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, onPositive);
        if (onNegative != null) {
            builder.setNegativeButton(android.R.string.cancel, onNegative);
        }
        return builder.create();
    }

    private static void showMessageDialog(Context context, String title, String message,
                                          View.OnClickListener onOk, boolean showCancel) {
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onOk != null) onOk.onClick(((AlertDialog) dialog).getButton(which));
                });
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    // ---------------------------------------------------------------- form helpers

    public static void showEditTextError(EditText editText, String error) {
        editText.setError(error);
    }

    public static CharSequence getEditTextError(EditText editText) {
        return editText.getError();
    }

    public static void removeEditTextError(EditText editText) {
        editText.setError(null);
    }

    /** The TextInputLayout that holds the EditText, or null when it has none. */
    public static TextInputLayout getTextInputLayout(EditText editText) {
        ViewParent parent = editText.getParent();
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        return (TextInputLayout) parent;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---------------------------------------------------------------- geocoding

    /** The first address the Geocoder gives for the location, or null. */
    public static Address getAddress(Context context, Location location) {
        if (context == null || location == null) return null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The address lines joined with ", ". */
    public static String getStringAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }

    /** The address at lat/lng as text, or "" when the Geocoder has none. */
    public static String getGeoAddress(Context context, double lat, double lng) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        Address address = getAddress(context, location);
        return address == null ? "" : getStringAddress(address);
    }

    // ---------------------------------------------------------------- navigation and calls

    /** Replaces the screen in ActHome's content_frame with the fragment. */
    public static void goToNextFragment(FragmentManager fm, Fragment fragment, Bundle args, boolean addToBackStack) {
        fragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction().replace(R.id.content_frame, fragment);
        if (addToBackStack) ft.addToBackStack(null);
        ft.commit();
    }

    /** Adds the fragment over the current screen in ActHome's content_frame. */
    public static void addNextFragment(FragmentManager fm, Fragment fragment, Bundle args, boolean addToBackStack) {
        fragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction().add(R.id.content_frame, fragment);
        if (addToBackStack) ft.addToBackStack(null);
        ft.commit();
    }

    /** Calls the number, first asking for CALL_PHONE through the launcher when it is not granted. */
    public static void startCall(Activity activity, ActivityResultLauncher<String> permissionLauncher, String mobile) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)));
        } else {
            permissionLauncher.launch(Manifest.permission.CALL_PHONE);
        }
    }

    public static boolean checkPermissions(Context context) {
        return CameraUtils.checkPermissions(context);
    }

    // ---------------------------------------------------------------- punch state

    /** True when ActHome's punch state says In punched today (isAttend and attend_date today). */
    public static boolean isInPunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        String today = new SimpleDateFormat(PUNCH_DATE_FORMAT).format(new Date());
        return prefs.getBoolean("isAttend", false) && today.equals(prefs.getString("attend_date", ""));
    }

    /** Start of the In punch day (attend_date) in millis, or 0 when none is stored. */
    public static long getInPunchDate(Context context) {
        String attendDate = context.getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE)
                .getString("attend_date", "");
        try {
            return new SimpleDateFormat(PUNCH_DATE_FORMAT).parse(attendDate).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
