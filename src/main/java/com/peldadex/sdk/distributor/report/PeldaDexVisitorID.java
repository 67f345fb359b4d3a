/*
 * Keeps one visitor id per install: init reads it from preferences, and makes and saves a new one
 * only when none is stored.
 */
package com.peldadex.sdk.distributor.report;

import android.content.Context;

import com.peldadex.sdk.utils.SharedPreferenceUtil;

import java.util.UUID;

/**
 * This install's visitor id: made once, then kept in the SDK's preferences.
 */
public class PeldaDexVisitorID {

    private static String visitorID = "";

    public static void init(Context context) {
        SharedPreferenceUtil preferences = SharedPreferenceUtil.getInstance(context);
        visitorID = preferences.getString("visitorID");
        if (visitorID.isEmpty()) {
            // A random UUID without its dashes: 32 hex characters.
            visitorID = UUID.randomUUID().toString().replace("-", "");
            preferences.putString("visitorID", visitorID);
        }
    }

    public static String getVisitorID() {
        return visitorID;
    }
}
