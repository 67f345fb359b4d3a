package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;

/**
 * Receives what the player did on a screen started by ActionTransfor, with that screen's activity.
 */
public interface ActionTransforCallback {

    void onAction(Activity activity, DataAction dataAction);
}
