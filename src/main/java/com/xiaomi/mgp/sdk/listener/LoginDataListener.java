/*
 * Callback for a login request: sub-code, returned object and session, or sub-code and message.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface LoginDataListener {

    void onLoginDataSuccess(int subCode, JSONObject returnObj, String session);

    void onLoginDataFailed(int subCode, String message);
}
