/*
 * Callback for an account bind request: code, data and description on success, or an error.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface BindDataListener {

    void onBindDataSuccess(int code, JSONObject data, String description);

    void onBindDataFailed(int errorCode, String description);
}
