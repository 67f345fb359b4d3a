/*
 * Callback for querying bound accounts: result data on success, or an error code and description.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface BindDataQueryListener {

    void onBindDataQuerySuccess(int code, JSONObject data, String description);

    void onBindDataQueryFailed(int errorCode, String description);
}
