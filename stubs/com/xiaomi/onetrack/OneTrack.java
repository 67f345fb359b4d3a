/*
 * Stand-in (not the real library): the OneTrack analytics SDK. It keeps and logs what it is
 * given; events lists every tracked event of every instance in order.
 */
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OneTrack {

    public enum Mode { SDK }

    /** Every tracked event, in order: the event name and its sorted params. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static boolean debugMode;
    private static boolean disabled;

    private final Configuration configuration;

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        Log.d("OneTrack", "createInstance " + configuration);
        return new OneTrack(configuration);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setDisable(boolean disable) {
        disabled = disable;
    }

    public void track(String event, Map<String, Object> params) {
        if (disabled) {
            return;
        }
        String entry = event + " " + new TreeMap<>(params);
        events.add(entry);
        if (debugMode) {
            Log.d("OneTrack", configuration.appId + " " + entry);
        }
    }
}
