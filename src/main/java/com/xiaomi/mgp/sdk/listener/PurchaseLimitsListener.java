/*
 * Callback for purchase limits: whether the purchase is within limits, with details, or an error
 * code.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface PurchaseLimitsListener {

    void onFetchPurchaseLimitsSuccess(boolean withinPurchaseLimits, JSONObject limitsInfo, String msg);

    void onFetchPurchaseLimitsFailed(int errorCode, String msg);
}
