/*
 * Stand-in (not the real library): the AppLog analytics SDK. It keeps and logs what it is given;
 * events lists every call in order.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLog {

    /** Every call, in order: "init ...", then one entry per event, with the user id it was tied to. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static InitConfig config;
    private static boolean logEnabled;
    private static String userUniqueId;

    private AppLog() {
    }

    public static void setEnableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        events.add("init " + initConfig);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event, JSONObject params) {
        record(params == null ? event : event + " " + params);
    }

    static void record(String event) {
        if (config == null) {
            Log.w("AppLog", "not initialised, dropped: " + event);
            return;
        }
        String entry = event + " user=" + userUniqueId;
        events.add(entry);
        if (logEnabled) {
            Log.d("AppLog", entry);
        }
    }
}
