/*
 * Reports SDK events through AppLog and its GameReportHelper. initReporter configures and starts
 * AppLog with the application from ReportSDK. Register, login and purchase then go to
 * GameReportHelper, and custom events go to AppLog.onEventV3. Login and quit set and clear
 * AppLog's user unique ID. Activation and the lifecycle hooks only log.
 */
package com.peldadex.sdk.plugin.impl;

import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.peldadex.sdk.plugin.IReporter;
import com.peldadex.sdk.plugin.ReportSDK;

import org.json.JSONObject;

public class TTReporter extends BaseReporter implements IReporter {

    private static TTReporter mInstance;

    public static TTReporter getInstance() {
        // The instance is created once, on the first call, while the TTReporter.class lock is
        // held; the inner lock is on the same monitor and so is re-entered.
        synchronized (TTReporter.class) {
            if (mInstance == null) {
                synchronized (TTReporter.class) {
                    mInstance = new TTReporter();
                }
            }
        }
        return mInstance;
    }

    public void initReporter(String appId, String channel) {
        //init前设置UriConfig
        InitConfig initConfig = new InitConfig(appId, channel);
        initConfig.setUriConfig(0);
        //开启应用请求与上报
        initConfig.setEnablePlay(true);
        // AppLog's own logging is switched on every time, independent of ReportSDK's debug flag.
        AppLog.setEnableLog(true);
        AppLog.init(ReportSDK.getInstance().getApplication(), initConfig);
    }

    @Override
    public void reportActivate(String udid) {
        Log.d("ReportSDK", "TTReporter reportActivate");
    }

    @Override
    public void reportRegister(String userId, boolean result) {
        Log.d("ReportSDK", "TTReporter reportRegister userId-->" + userId + "--->result--->" + result);
        GameReportHelper.onEventRegister(userId, result);
    }

    @Override
    public void reportLogin(String userId, boolean result) {
        Log.d("ReportSDK", "TTReporter reportLogin userId-->" + userId + "--->result--->" + result);
        // The user ID is set before the login event, so AppLog attaches it to this event and to
        // later ones until reportQuit clears it.
        AppLog.setUserUniqueID(userId);
        GameReportHelper.onEventLogin(userId, result);
    }

    @Override
    public void reportPurchase(String productType, String productName, String productId, int amount,
                               String channel, String currency, int money, String orderId, boolean result) {
        // Each argument except orderId is logged on its own line before forwarding.
        Log.d("ReportSDK", "TTReporter reportPurchase");
        Log.d("ReportSDK", "productType-->" + productType);
        Log.d("ReportSDK", "productName-->" + productName);
        Log.d("ReportSDK", "productId-->" + productId);
        Log.d("ReportSDK", "amount-->" + amount);
        Log.d("ReportSDK", "channel-->" + channel);
        Log.d("ReportSDK", "currency-->" + currency);
        Log.d("ReportSDK", "money-->" + money);
        Log.d("ReportSDK", "result-->" + result);
        // GameReportHelper takes result before money, unlike this method's order. orderId is not
        // forwarded.
        GameReportHelper.onEventPurchase(productType, productName, productId, amount, channel, currency, result, money);
    }

    @Override
    public void reportQuit() {
        Log.e("PeldaDexSDK", "TTReporter call report quit");
        // Passing null clears the user unique ID set at login.
        AppLog.setUserUniqueID(null);
    }

    @Override
    public void reportCustom(String event, JSONObject params) {
        // event and params go to AppLog unchanged.
        AppLog.onEventV3(event, params);
    }

    @Override
    public void onPause() {
        Log.e("PeldaDexSDK", "TTReporter call report onPause");
    }

    @Override
    public void onResume() {
        Log.e("PeldaDexSDK", "TTReporter call report onResume");
    }

    @Override
    public void onDestory() {
        Log.e("PeldaDexSDK", "TTReporter call report onDestory");
    }

}
