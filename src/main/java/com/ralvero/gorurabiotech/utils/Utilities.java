package com.ralvero.gorurabiotech.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The location route history sent with each submission, the location broadcast, a shared
 * progress dialog and the shop-out of an Out punch.
 *
 * The route history holds the fixes that GetLocationUsingGoogleApi received since the last
 * accepted submission. It is a table of its own, apart from the background route of
 * LocationRepository, which LocationHelper uploads and clears.
 */
public class Utilities {

    private static final String TAG = "Utilities";
    private static final String TABLE = "route_history";
    private static ProgressDialog progressDialog;

    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    /**
     * Sends a fix to the receivers of ClassGlobal.BROADCAST_NAME (ActHome and the remark screens)
     * as the double extras "latitude" and "longitude".
     */
    public void broadcastLocation(Context context, double latitude, double longitude) {
        Intent intent = new Intent(ClassGlobal.BROADCAST_NAME);
        intent.setPackage(context.getPackageName());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.sendBroadcast(intent);
    }

    void addLocationRouteHistory(Location location) {
        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("accuracy", location.getAccuracy());
        values.put("provider", location.getProvider());
        values.put("time", location.getTime());
        try (RouteHistoryDb db = new RouteHistoryDb(context)) {
            db.getWritableDatabase().insert(TABLE, null, values);
        }
    }

    /**
     * The stored fixes, oldest first, as a JSON array of {latitude, longitude, accuracy, provider,
     * time}; "[]" when there is none.
     */
    public String getLocationRouteHistory() {
        JsonArray history = new JsonArray();
        try (RouteHistoryDb db = new RouteHistoryDb(context);
             Cursor cursor = db.getReadableDatabase().query(TABLE, null, null, null, null, null, "time")) {
            while (cursor.moveToNext()) {
                JsonObject fix = new JsonObject();
                fix.addProperty("latitude", cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                fix.addProperty("longitude", cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                fix.addProperty("accuracy", cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy")));
                fix.addProperty("provider", cursor.getString(cursor.getColumnIndexOrThrow("provider")));
                fix.addProperty("time", cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                history.add(fix);
            }
        }
        return history.toString();
    }

    /**
     * Empties the route history once a submission that carried it has been accepted.
     */
    public void truncateDatabase() {
        try (RouteHistoryDb db = new RouteHistoryDb(context)) {
            db.getWritableDatabase().delete(TABLE, null, null);
        }
    }

    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissProgressDialog: ", e);
        }
        progressDialog = null;
    }

    /**
     * An Out punch also ends a shop visit: when the user is still marked in a shop, a shop-out
     * at the punch location is posted to addShopInOut, and the mark is cleared once the server
     * accepts it.
     */
    public static void shopOutOnOutPunch(Context context, Location location) {
        final SharedPreferencesGlobal preferences = SharedPreferencesGlobal.getInstance(context);
        if (!preferences.getIsUserShopIn()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", context.getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).getString("user_id", ""));
        params.put("in_out_status", "2");
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        RetrofitClient.getRetrofitAPI().addShopInOut(params).enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getStatus()) {
                    preferences.setIsUserShopIn(false);
                } else {
                    Log.e(TAG, "shopOutOnOutPunch: not accepted " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                Log.e(TAG, "shopOutOnOutPunch: ", t);
            }
        });
    }

    private static class RouteHistoryDb extends SQLiteOpenHelper {

        RouteHistoryDb(Context context) {
            super(context, "route_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (latitude REAL, longitude REAL, accuracy REAL, provider TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
