package com.ralvero.gorurabiotech.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This builds one lazily created Retrofit service that all callers share. ClassGlobal.Base_Url
 * must end with "/", or Retrofit.Builder throws.
 */
public class RetrofitClient {

    /**
     * Lenient parsing lets Gson accept JSON that is not strictly well formed instead of throwing.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();

    /**
     * Full request and response bodies, multipart uploads included, go to Logcat under the tag
     * "Retro" only where that tag is set loggable at DEBUG (adb shell setprop log.tag.Retro DEBUG);
     * otherwise nothing is logged.
     */
    private static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.w("Retro", message);
        }
    }).setLevel(Log.isLoggable("Retro", Log.DEBUG) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

    /**
     * A stalled connect or read fails only after five minutes.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES).addInterceptor(interceptor).build();

    private static Retrofit retrofit = null;
    private static RetrofitAPI apiService = null;

    // Returns a single shared API service instance
    public static RetrofitAPI getRetrofitAPI() {

        // Only (re)create when retrofit or apiService is null, to avoid multiple instances
        if (retrofit == null || apiService == null) {

            // Adding Base Url & GSON to Retrofit, and finally build() it
            retrofit = new Retrofit.Builder()
                    .baseUrl(ClassGlobal.Base_Url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();

            apiService = retrofit.create(RetrofitAPI.class);
        }
        return apiService;
    }
}
