/*
 * Stand-in (not the real library): the GDT user-action SDK. It keeps and logs what it is given;
 * events lists every call in order.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GDTAction {

    /** Every call, in order: "init appId channel", then one entry per action or ActionUtils event. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static String actionSetId;

    private GDTAction() {
    }

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        actionSetId = userActionSetId;
        record("init " + userActionSetId + " " + appSecretKey);
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        record(params == null ? action : action + " " + params);
    }

    static void record(String event) {
        if (actionSetId == null) {
            Log.w("GDTAction", "not initialised, dropped: " + event);
            return;
        }
        events.add(event);
        Log.d("GDTAction", event);
    }
}
