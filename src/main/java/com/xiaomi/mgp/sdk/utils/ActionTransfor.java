package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a screen for a DataAction and hands the player's answer to the callback registered for
 * that screen's view key.
 */
public class ActionTransfor {

    public enum ActionResult {
        ACTION_OK, ACTION_CANCEL, ACTION_FORWARD
    }

    private static final Map<String, ActionTransforCallback> callbacks = new HashMap<>();

    public static void post_action_request(Activity activity, String viewKey, Class<? extends Activity> clazz,
                                           DataAction dataAction, ActionTransforCallback callback) {
        post_action_request(activity, false, clazz, viewKey, dataAction, callback);
    }

    public static void post_action_request(Activity activity, boolean isForced, Class<? extends Activity> clazz,
                                           String viewKey, DataAction dataAction, ActionTransforCallback callback) {
        synchronized (callbacks) {
            callbacks.put(viewKey, callback);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("action_request", dataAction);
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(ViewsClassKey.CLASS_KEY, viewKey);
        intent.putExtra("action_bundle", bundle);
        intent.putExtra("isForced", isForced);
        activity.startActivity(intent);
    }

    /**
     * Hands the answered action to the callback of the screen's view key, if one was registered.
     */
    public static void post_action_result(Activity activity, String viewKey, DataAction dataAction) {
        ActionTransforCallback callback;
        synchronized (callbacks) {
            callback = callbacks.get(viewKey);
        }
        if (callback != null) {
            callback.onAction(activity, dataAction);
        }
    }
}
