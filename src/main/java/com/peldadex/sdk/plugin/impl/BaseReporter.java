/*
 * Gives every IReporter event an empty body, so a reporter overrides only the events it sends, and
 * requires subclasses to handle pause, resume and destroy themselves.
 */
package com.peldadex.sdk.plugin.impl;

import com.peldadex.sdk.plugin.IReporter;

import org.json.JSONObject;

public abstract class BaseReporter implements IReporter {

    @Override
    public void reportRegister(String userId, boolean result) {

    }

    @Override
    public void reportLogin(String userId, boolean result) {

    }

    @Override
    public void reportActivate(String udid) {

    }

    @Override
    public void reportQuit() {

    }

    @Override
    public void reportCustom(String event, JSONObject params) {

    }

    @Override
    public void reportPurchase(String productType, String productName, String productId, int amount, String channel, String currency, int money, String orderId, boolean result) {

    }

    /**
     * These lifecycle hooks have no default body, so each concrete reporter must supply all three.
     */
    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestory();
}
