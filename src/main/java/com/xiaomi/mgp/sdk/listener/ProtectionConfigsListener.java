/*
 * Callback for fetching protection configuration: data and message, or an error code and message.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface ProtectionConfigsListener {

    void onFetchProtectionConfigsSuccess(JSONObject data, String msg);

    void onFetchProtectionConfigsFailed(int code, String msg);
}
