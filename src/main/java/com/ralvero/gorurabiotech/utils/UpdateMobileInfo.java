package com.ralvero.gorurabiotech.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvero.gorurabiotech.ClassGlobal;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the phone this user works on, with the position it was at, once ActHome starts:
 * POST "updateMobileInfo" with user_id, user_type, latitude, longitude and mobile_info
 * ("MODEL_<maker model>#APK_<version>#API_<sdk>#OS_<release>", as the pin diagnosis builds it).
 * RetrofitAPI declares no endpoint for this, so it goes through Volley like ActHome's other
 * undeclared calls. Nothing is sent without a logged-in user; the answer is only logged.
 */
public class UpdateMobileInfo {

    private static final String TAG = "UpdateMobileInfo";

    public UpdateMobileInfo(Context context, final String userId, final double latitude, final double longitude, final String userType) {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        final String mobileInfo = getMobileInfo(context);
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "updateMobileInfo",
                response -> Log.i(TAG, "onResponse: " + response),
                error -> Log.e(TAG, "onErrorResponse: " + error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("user_type", userType == null ? "" : userType);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("mobile_info", mobileInfo);
                return params;
            }
        };
        Volley.newRequestQueue(context).add(request);
    }

    private static String getMobileInfo(Context context) {
        String model = Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
        String apkVersion = "";
        try {
            apkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMobileInfo: ", e);
        }
        return "MODEL_" + model + "#APK_" + apkVersion + "#API_" + Build.VERSION.SDK_INT + "#OS_" + Build.VERSION.RELEASE;
    }
}
