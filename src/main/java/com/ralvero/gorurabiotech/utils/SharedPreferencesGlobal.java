/*
 * Stores small app values in one private SharedPreferences file named after the package. These are
 * cached about-us, contact-us, home and user-guideline strings, plus flags for guideline shown,
 * location permission and shop-in state. getInstance opens the file and one shared Editor into
 * static fields on its first run. Every other method uses those fields, so getInstance must be
 * called before any of them, writeBoolean included. String getters return null, and flag getters
 * return false, when a key was never saved.
 */
package com.ralvero.gorurabiotech.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesGlobal {

    public static final String PREF_KEY_APP_AUTO_START = "appAutoStart";
    private static SharedPreferencesGlobal instance = new SharedPreferencesGlobal();
    private static SharedPreferences mMyPreferences;
    private static SharedPreferences.Editor editor;
    private static final String USER_GUIDELINE_DATA = "userguidelinedata";
    private static final String IS_USERGLOCATION_PERMISSION = "IS_USERGLOCATION_PERMISSION";
    private static final String ABOUT_US_DATA = "aboutUsData";
    private static final String CONTACT_US_DATA = "contactUsData";
    private static final String HOME_DATA = "homeData";
    private static final String IS_USERGUIDELINEDATA_SHOWN = "IS_USERGUIDELINEDATA_SHOWN";
    private static final String IS_USERSHOPIN = "IS_USERSHOPIN";

    private SharedPreferencesGlobal() {
    }


    /**
     * Only the first call's Context is used; later calls return the same instance without
     * reopening the file.
     */
    public static SharedPreferencesGlobal getInstance(Context context) {
        if (mMyPreferences == null) {
            mMyPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            editor = mMyPreferences.edit();
        }
        return instance;
    }



    /**
     * The context argument is not read. The write goes through the shared editor with apply, so it
     * reaches memory at once and disk in the background.
     */
    public static void writeBoolean(Context context, String key, boolean value) {

        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * commit writes to disk synchronously on the calling thread, and its success result is
     * dropped. Each save and set method here does the same.
     */
    public void saveAboutUsData(String data) {

        editor.putString(ABOUT_US_DATA, data);
        editor.commit();
    }

    public String getAboutUsData() {

        return mMyPreferences.getString(ABOUT_US_DATA, null);
    }

    public void saveContactUsData(String data) {

        editor.putString(CONTACT_US_DATA, data);
        editor.commit();
    }

    public String getContactUsData() {

        return mMyPreferences.getString(CONTACT_US_DATA, null);
    }

    public void saveHomeData(String data) {

        editor.putString(HOME_DATA, data);
        editor.commit();
    }

    public String getHomeData() {

        return mMyPreferences.getString(HOME_DATA, null);
    }


    public void saveUserGuideLine(String data) {

        editor.putString(USER_GUIDELINE_DATA, data);
        editor.commit();
    }

    public void setIsUserguidelinedataShown(boolean data) {

        editor.putBoolean(IS_USERGUIDELINEDATA_SHOWN, data);
        editor.commit();
    }

    public boolean getIsUserguidelinedataShown() {

        return mMyPreferences.getBoolean(IS_USERGUIDELINEDATA_SHOWN, false);
    }




    public String getUserGuidelineData() {

        return mMyPreferences.getString(USER_GUIDELINE_DATA, null);
    }


    public boolean getIsUserglocationPermission() {

        return mMyPreferences.getBoolean(IS_USERGLOCATION_PERMISSION, false);
    }

    public void setIsUserglocationPermission(boolean data) {

        editor.putBoolean(IS_USERGLOCATION_PERMISSION, data);
        editor.commit();
    }

    public boolean getIsUserShopIn() {

        return mMyPreferences.getBoolean(IS_USERSHOPIN, false);
    }

    public void setIsUserShopIn(boolean data) {

        editor.putBoolean(IS_USERSHOPIN, data);
        editor.commit();
    }
}
