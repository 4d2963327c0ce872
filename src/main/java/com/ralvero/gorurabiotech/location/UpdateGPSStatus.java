/*
 * Sends the GPS records stored on the device to the server, then deletes them locally once the
 * server accepts them. updateGpsStatus fills the static context, user id and repository. A new
 * instance then asks GpsRepository for the records, passing itself as the SetGpsInfo receiver.
 * setGpsInfo posts them as a JSON array and, on a status-true reply, removes the records it sent.
 */
package com.ralvero.gorurabiotech.location;

import android.content.Context;
import android.util.Log;

import com.ralvero.gorurabiotech.database.gps.GpsInfo;
import com.ralvero.gorurabiotech.database.gps.GpsRepository;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateGPSStatus implements GpsRepository.SetGpsInfo {
    /**
     * These statics are shared by all instances; a second updateGpsStatus call replaces
     * gpsRepository, which an earlier upload's callback still reads when it removes records.
     */
    private static Context mContext;
    private static String userId;
    private static final String TAG = "UpdateGPSStatus";
    private static GpsRepository gpsRepository;

    public static void updateGpsStatus(Context context) {
        mContext = context;
        userId = mContext.getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE)
                .getString("user_id", "");
        gpsRepository = new GpsRepository(context);
        new UpdateGPSStatus().getAllGpsInfo();
    }

    /**
     * Needs updateGpsStatus to have run first, since gpsRepository is only assigned there.
     */
    public void getAllGpsInfo() {
        gpsRepository.getGpsInfo(this);
    }

    @Override
    public void setGpsInfo(final List<GpsInfo> gpsInfoList) {

        // The TypeToken keeps List<GpsInfo> for Gson; an empty list is still posted as "[]".
        Type gsonType = new TypeToken<List<GpsInfo>>() {
        }.getType();
        JsonArray allGpsInfo = new Gson().toJsonTree(gpsInfoList, gsonType).getAsJsonArray();
        Log.d("AllLocations", allGpsInfo.toString());
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("strAllGpsInfo", allGpsInfo.toString());
            RetrofitClient.getRetrofitAPI().addGpsInfo(map).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    try {
                        if (response.body() != null) {
                            // Only exactly 200 passes; a 201 reply with a body, for example, is
                            // logged as unsuccessful and the records stay.
                            if (response.code() == 200) {
                                BaseRetroResponse baseRetroResponse = response.body();
                                if (baseRetroResponse.getStatus()) {
                                    // Records are kept on status false, null body or onFailure, so
                                    // the next call sends them again. Only the records sent are
                                    // removed.
                                    gpsRepository.removeGpsInfo(gpsInfoList);
                                }
                            } else {
                                Log.e(TAG, "onResponse: Request Unsuccessful : " + response.message());
                            }
                        } else {
                            Log.e(TAG, "onResponse: Request body null");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "onResponse: ", e);
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    Log.e(TAG, "onFailure: ", t);
                }
            });

        } catch (Exception e) {
            // Catches failures while building the map or enqueuing; errors during Gson
            // serialization above happen outside this try.
            e.printStackTrace();
        }

    }
}
