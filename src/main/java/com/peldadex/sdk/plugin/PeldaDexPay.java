/*
 * Routes pay and product calls to the plugin chosen by init, and remembers the last PayParams so
 * the pay result handler can complete that order.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IPay;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.base.PluginFactory;

import java.util.List;

/**
 * Facade over the pay plugin. It keeps the params of the payment under way for the results.
 */
public class PeldaDexPay {

    private static PeldaDexPay instance;

    private IPay payPlugin;
    private PayParams currPayParams;

    public static PeldaDexPay getInstance() {
        if (instance == null) {
            instance = new PeldaDexPay();
        }
        return instance;
    }

    public void init() {
        // Must run before any pay call. Until then, or when the factory gives no pay plugin, every
        // call below skips the plugin.
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(PluginFactory.TYPE_PAY);
    }

    public boolean isSupport(String method) {
        return payPlugin != null && payPlugin.isSupportMethod(method);
    }

    public void pay(PayParams data) {
        // Stored before the plugin check, so the params are kept even when nothing is paid. Each
        // new payment replaces them.
        currPayParams = data;
        if (payPlugin == null) {
            return;
        }
        payPlugin.pay(data);
    }

    public void payCustom(PayParams data, String type) {
        currPayParams = data;
        if (payPlugin == null) {
            return;
        }
        payPlugin.payCustom(data, type);
    }

    public void fetchProducts(List<String> products) {
        if (payPlugin == null) {
            return;
        }
        payPlugin.fetchProducts(products);
    }

    public PayParams getCurrPayParams() {
        return currPayParams;
    }
}
