/*
 * Stand-in (not the real plugin): the channel-1 store plugin, receipt payments and product
 * queries. A payment is answered unpaid (the player cancels) unless a test has set "paid"; then
 * the store hands back a receipt for the order. A query answers a product for each id asked, its
 * price from "prices" where the store lists one.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StorePayPlugin implements IPay {

    public static volatile boolean paid;
    public static final Map<String, String> prices = new ConcurrentHashMap<>();

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
    }

    @Override
    public void pay(Activity activity, MiGameOrder order, OnPurchasePayCallback callback) {
        if (!paid) {
            callback.onPaymentCancel(1, 510049, "unpaid");
            return;
        }
        JSONObject receipt = new JSONObject();
        try {
            receipt.put("orderId", order.getOrderId());
            receipt.put("productId", order.getProductId());
            receipt.put("receipt", "store-" + order.getOrderId() + "-" + order.getProductId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onPaymentSuccess(1, receipt, "paid");
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener listener) {
        if (productIds == null || productIds.isEmpty()) {
            listener.onQueryProductsFailed(1, "no product ids");
            return;
        }
        Map<String, MiGameProduct> products = new LinkedHashMap<>();
        for (String id : productIds) {
            products.put(id, new MiGameProduct(id, id, prices.get(id)));
        }
        listener.onQueryProductsSuccess(1, products);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
