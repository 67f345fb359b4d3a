/*
 * Listener for the start of a payment, with its channel and order, and for its result codes and
 * payment data.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;

/**
 * 支付流程监听（路由器），MiGameSdk 将支付开始与结果转给每个监听者
 */
public interface IPurchaseListener {

    void onPurchasePreparing(Activity activity, int payChannelId, MiGameOrder order);

    void onPurchaseCompleted(int payChannel, int resultCode, int errorCode, String payData);
}
