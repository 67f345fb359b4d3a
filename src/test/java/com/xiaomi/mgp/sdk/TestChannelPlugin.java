/*
 * Answers the SDK's login, pay and product-query calls without a real channel. Login reports
 * success at once with a fixed openId. Pay reports success for every order, and the other hooks do
 * nothing. Pay splits on the order's channel id: channel 1 gets a payload built from the order id,
 * while any other channel first marks the order paid in ChannelServer and then gets an empty
 * payload.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.OnPurchasePayCallback;
import com.xiaomi.mgp.sdk.plugins.share.IShare;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ChannelServer;

/**
 * Test-only channel plugin, routed into the stand-in server's plugin list: logs the account in,
 * and pays (the store with a receipt, other channels by telling the server the order is paid).
 */
public class TestChannelPlugin implements IUser, IPay, IShare {

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void login(Activity activity, OnLoginUserCallback callback) {
        try {
            // The payload carries only openId. The catch rethrows unchecked because the interface
            // method declares no JSONException.
            callback.onLoginUserSuccess(51001, 510014, new JSONObject().put("openId", "test-account"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void pay(Activity activity, MiGameOrder order, OnPurchasePayCallback callback) {
        try {
            // For an order id "A7" on channel 1, the payload is {orderId: A7, receipt: r-A7}, and
            // no server state changes on this branch.
            if (order.getChannelId() == 1) {
                callback.onPaymentSuccess(1, new JSONObject().put("orderId", order.getOrderId()).put("receipt", "r-" + order.getOrderId()), "ok");
            } else {
                // The order is marked paid before the success callback, so whatever runs on that
                // callback already sees it paid.
                ChannelServer.setOrderPaid(order.getOrderId());
                callback.onPaymentSuccess(order.getChannelId(), new JSONObject(), "ok");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener listener) {
        // Product queries always fail with code 1, so this plugin never supplies products.
        listener.onQueryProductsFailed(1, "no products");
    }

    @Override
    public void shareLink(MiGameShareParams shareParams) {
    }

    @Override
    public void sharePhoto(MiGameShareParams shareParams) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
