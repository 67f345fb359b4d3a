/*
 * Contract of a payment channel plugin: init with the configuration, pay an order reporting
 * through OnPurchasePayCallback, query product details for a list of ids, and receive forwarded
 * activity results.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

/**
 * 支付插件：每个渠道一个，由 PluginParams 按服务端下发的插件列表创建
 */
public interface IPay {

    void init(Activity activity, SDKConfigurations configurations);

    void pay(Activity activity, MiGameOrder order, OnPurchasePayCallback callback);

    void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
