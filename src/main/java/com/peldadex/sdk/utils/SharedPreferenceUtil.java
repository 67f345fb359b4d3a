package com.peldadex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldadex.sdk.PeldaDexSDK;

/**
 * The SDK's own preferences file.
 */
public class SharedPreferenceUtil {

    private static SharedPreferenceUtil mInstance;
    private final Context application;
    private final SharedPreferences preferences;

    private SharedPreferenceUtil(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences("peldadex_sdk", Context.MODE_PRIVATE);
    }

    /**
     * One per Application: a new Application (a new app start) gets its own. Before the game
     * Activity is there (a null context) the SDK's Application is used.
     */
    public static synchronized SharedPreferenceUtil getInstance(Context context) {
        Context application = context == null ? PeldaDexSDK.getInstance().getApplication() : context.getApplicationContext();
        if (mInstance == null || mInstance.application != application) {
            mInstance = new SharedPreferenceUtil(application);
        }
        return mInstance;
    }

    /** "" when the key is not set. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
