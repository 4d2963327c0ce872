/*
 * Uploads the locations stored on the device for one daily transaction, then deletes them locally
 * once the server accepts them. getAllLocations asks LocationRepository for rows and passes this
 * object as the SetLocations receiver. setLocations turns the list into a JSON array and posts it
 * with the user id and transaction id through Retrofit. Its asynchronous callback removes exactly
 * the rows that were sent when the response status is true. Rows stay in the database on any
 * failure, so a later run sends them again.
 */
package com.ralvero.gorurabiotech.location;

import android.content.Context;
import android.util.Log;

import com.ralvero.gorurabiotech.database.location.LocationRepository;
import com.ralvero.gorurabiotech.database.location.MyLocation;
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

public class LocationHelper implements LocationRepository.SetLocations {
    private static final String TAG = "LocationHelper";
    private String userId;
    private String dailyTranId;
    private Context mContext;
    LocationRepository locationRepository;
    /**
     * Zero unless the three-argument constructor sets it; getAllLocations uses it to pick which
     * repository overload to call.
     */
    private long lastOutPunchTimeStamp;

    public LocationHelper(Context context, String dailyTranId) {
        mContext = context;
        // Reads the same preference file the location service uses; with no stored "user_id" the
        // upload sends an empty string.
        userId = mContext.getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).
                getString("user_id", "");
        this.dailyTranId = dailyTranId;
        locationRepository = new LocationRepository(mContext);
    }

    public LocationHelper(Context context, String dailyTranId, long lastOutPunchTimeStamp) {
        mContext = context;
        userId = mContext.getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).
                getString("user_id", "");
        locationRepository = new LocationRepository(mContext);
        this.dailyTranId = dailyTranId;
        this.lastOutPunchTimeStamp = lastOutPunchTimeStamp;
    }

    /**
     * Any value above zero, for example a punch-out time in millis, is passed on to getLocations;
     * 0 or a negative value calls the overload without it.
     */
    public void getAllLocations() {
        if (lastOutPunchTimeStamp > 0) {
            locationRepository.getLocations(this, lastOutPunchTimeStamp);
        } else {
            locationRepository.getLocations(this);
        }
    }

    @Override
    public void setLocations(List<MyLocation> listLocations) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson serializes each element
        // by MyLocation's fields; an empty list becomes "[]" and is still posted.
        Type gsonType = new TypeToken<List<MyLocation>>() {
        }.getType();
        JsonArray allLocations = new Gson().toJsonTree(listLocations, gsonType).getAsJsonArray();
        Log.d("AllLocations", allLocations.toString());
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("dailyTranId", dailyTranId);
            map.put("strAllLocations", allLocations.toString());
            // The call runs asynchronously, so this method returns before the server answers, and
            // the callback below handles the outcome.
            RetrofitClient.getRetrofitAPI().addLocation(map).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    try {
                        if (response.body() != null) {
                            if (response.isSuccessful()) {
                                BaseRetroResponse baseRetroResponse = response.body();
                                if (baseRetroResponse.getStatus()) {
                                    // Runs only after the server reports status true for this
                                    // upload, and removes only the rows it sent.
                                    locationRepository.removeLocations(listLocations);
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
            // Catches failures while building the map or enqueuing the request; Gson serialization
            // happens above this try and is not caught here.
            e.printStackTrace();
        }
    }
}
