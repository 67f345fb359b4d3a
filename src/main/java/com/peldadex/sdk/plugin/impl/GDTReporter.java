/*
 * Sends SDK events to the GDTAction reporting library through a lazily created shared instance.
 * initReporter must run before any report, since it initialises GDTAction with the application
 * from ReportSDK and then logs the START_APP action. Register, login, purchase and custom events
 * are forwarded; activation, quit and the lifecycle hooks do nothing.
 */
package com.peldadex.sdk.plugin.impl;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.peldadex.sdk.plugin.IReporter;
import com.peldadex.sdk.plugin.ReportSDK;

import org.json.JSONObject;

public class GDTReporter extends BaseReporter implements IReporter {

    private static GDTReporter mInstance;

    public static GDTReporter getInstance() {
        // Both locks are taken on TTReporter.class, the monitor TTReporter.getInstance also uses,
        // so creating either reporter waits on the other.
        synchronized (TTReporter.class) {
            if (mInstance == null) {
                synchronized (TTReporter.class) {
                    mInstance = new GDTReporter();
                }
            }
        }
        return mInstance;
    }

    public void initReporter(String appId, String channel) {
        //初始化
        GDTAction.init(ReportSDK.getInstance().getApplication(), appId, channel);
        GDTAction.logAction("START_APP");
    }


    @Override
    public void reportRegister(String userId, boolean result) {
        ActionUtils.onRegister("", true);
    }

    @Override
    public void reportLogin(String userId, boolean result) {
        ActionUtils.onLogin("", true);
    }

    @Override
    public void reportPurchase(String productType, String productName, String productId, int amount, String channel, String currency, int money, String orderId, boolean result) {


        // channel and result are replaced by the fixed "sdk" and true, and orderId is not passed
        // on.
        ActionUtils.onPurchase(productType, productName, productId, amount, "sdk", currency, money, true);

    }

    @Override
    public void reportCustom(String event, JSONObject params) {
        GDTAction.logAction(event, params);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void reportActivate(String udid) {

    }

    @Override
    public void reportQuit() {

    }
}
