/*
 * onSuccess gets a code, the parsed JSON result and a message; onFailed gets only a code and the
 * error text.
 */
package com.xiaomi.mgp.sdk.utils;

import org.json.JSONObject;

/**
 * HttpSender.sendSynPost 的结果回调，在发起请求的线程上调用
 */
public interface HttpListener {

    void onSuccess(int code, JSONObject result, String msg);

    void onFailed(int code, String error);
}
