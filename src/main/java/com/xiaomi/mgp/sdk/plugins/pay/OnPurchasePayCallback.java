/*
 * Each of the three outcomes carries the channel id. Cancel and failure add a numeric code and a
 * text.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import org.json.JSONObject;

/**
 * 支付插件的支付结果；成功时 data 为渠道返回的支付数据（渠道1为收据）
 */
public interface OnPurchasePayCallback {

    void onPaymentSuccess(int channelId, JSONObject data, String message);

    void onPaymentCancel(int channelId, int code, String data);

    void onPaymentFailed(int channelId, int code, String message);
}
