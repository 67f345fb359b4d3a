/*
 * Callback for real-name info: a check flag with its JSON, or a code and message.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface UserRealnameDataListener {

    void onFetchRealnameInfoSuccess(boolean isCheck, JSONObject json);

    void onFetchRealnameInfoFailed(int code, String message);
}
