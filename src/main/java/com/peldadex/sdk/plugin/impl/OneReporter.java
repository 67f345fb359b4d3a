/*
 * Reports SDK events to OneTrack. initReporter builds a OneTrack instance from the app id and
 * channel, stores it in mTrack and turns reporting on. reportRegister, reportLogin and
 * reportPurchase each fill a map of properties and send it through mTrack.track under the names
 * c_register, c_login and c_purchase. mTrack stays null until initReporter runs, so those three
 * calls throw NullPointerException if made earlier. Activation, quit, custom events and the
 * lifecycle hooks only write a debug log line.
 */
package com.peldadex.sdk.plugin.impl;

import android.util.Log;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.peldadex.sdk.plugin.IReporter;
import com.peldadex.sdk.plugin.ReportSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OneReporter extends BaseReporter implements IReporter {

    private static OneReporter mInstance;
    /**
     * Set only by initReporter and read by the three tracking methods.
     */
    private OneTrack mTrack;

    public static OneReporter getInstance() {
        // The outer lock is TTReporter.class and the inner one is OneReporter.class; the instance
        // is built once, on the first call, while both locks are held.
        synchronized (TTReporter.class) {
            if (mInstance == null) {
                synchronized (OneReporter.class) {
                    mInstance = new OneReporter();
                }
            }
        }
        return mInstance;
    }

    public void initReporter(String appId, String channel) {
        Configuration cr = new Configuration.Builder()
                .setAppId(appId)
                .setChannel(channel)//主渠道号
                .setMode(OneTrack.Mode.SDK)//游戏 普通APP/游戏区分接入
                .build();
        // The instance is bound to the Application object that ReportSDK returns.
        mTrack = OneTrack.createInstance(ReportSDK.getInstance().getApplication(), cr);
        // Debug output follows ReportSDK's debug flag rather than being fixed on.
        OneTrack.setDebugMode(ReportSDK.getInstance().isDebugEnable());//调试时打开日志
        OneTrack.setDisable(false);//启动数据上报

    }

    @Override
    public void reportActivate(String udid) {
        // udid only goes to the log; nothing is tracked.
        Log.d("ReportSDK", "OneReporter reportActivate -->udid:" + udid);
    }

    @Override
    public void reportRegister(String userId, boolean result) {
        Log.d("ReportSDK", "OneReporter reportRegister -->userId:" + userId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", userId);
        // regtime is the wall-clock time of the call in milliseconds since the epoch, boxed to a
        // Long in the map.
        map.put("regtime", System.currentTimeMillis());
        map.put("result", result);
        // The event is sent under c_register with the three properties above; a null userId is
        // stored in the map as a null value.
        mTrack.track("c_register", map);
    }

    @Override
    public void reportLogin(String userId, boolean result) {
        Log.d("ReportSDK", "OneReporter reportLogin -->userId:" + userId);
        // The tourist and server fields are not known here and hold fixed values.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", userId);
        // result is stored as a Boolean; userId is the only other caller-supplied value in this
        // map.
        map.put("result", result);
        //                取不到就写死
        map.put("tourist", "是否是游客1,0");
        map.put("serverid", "游戏区服id");
        map.put("servername", "游戏区服名称");
        mTrack.track("c_login", map);
    }

    @Override
    public void reportPurchase(String productType, String productName, String productId, int amount, String channel, String currency, int money, String orderId, boolean result) {
        Log.d("ReportSDK", "OneReporter reportPurchase -->productName:" + productName);
        Map<String, Object> map = new HashMap<String, Object>();
        // userid is a fixed text value here, not a caller value; productType, channel and orderId
        // are not put in the map.
        map.put("userid", "用户id");
        //                取不到就写死
        map.put("tourist", "是否是游客1,0");
        map.put("roleid", "游戏角色id");
        map.put("serverid", "游戏区服id");
        map.put("servername", "游戏区服名称");
        map.put("productid", productId);
        map.put("productname", productName);
        // amount and money are boxed to Integer; with amount 2 and money 600, the map holds 2 and
        // 600 unchanged.
        map.put("amount", amount);
        map.put("money", money);
        map.put("currency", currency);
        map.put("result", result);
        mTrack.track("c_purchase", map);
    }

    @Override
    public void reportQuit() {
        Log.d("ReportSDK", "OneReporter reportQuit");
    }

    @Override
    public void reportCustom(String event, JSONObject params) {
        // params is only logged, and a null params throws NullPointerException at toString();
        // event is not used.
        Log.d("ReportSDK", "OneReporter reportCustom -->" + params.toString());
    }

    @Override
    public void onPause() {
        // The three lifecycle hooks only log their own name.
        Log.d("ReportSDK", "OneReporter onPause");
    }

    @Override
    public void onResume() {
        Log.d("ReportSDK", "OneReporter onResume");
    }

    @Override
    public void onDestory() {
        Log.d("ReportSDK", "OneReporter onDestory");
    }

    private void activeDevice(String deviceToken, String oaid) {
    }

    private void cpEnterGame(String app_version_code, String app_version_name, String user_id, int status, String role_id, String server_id) {
    }

    private void cpParams() {
    }

    private void purchaseCompleted(String app_version_code, String app_version_name, String user_id, String role_id, String role_level, String server_id, String currency, String product_id, int amount, String product_name, String product_category, String payment_type, String category, String name, int status) {
    }

    private void purchaseStart(String app_version_code, String app_version_name, String user_id, String role_id, String role_level, String server_id, String currency, String product_id, int amount, String product_name, String product_category, String payment_type, String category, String name) {
    }

    private void cpChangeUser(String app_version_code, String app_version_name, String user_id, String role_id, String role_level, String server_id) {
    }

    private void cpSelectCreateRole(String user_id, String role_id, String role_level, String server_id, String operating_type, String extra_info) {
    }

    private void cpSelectGameServer(String user_id, String role_id, String role_level, String server_id, String operating_type, String extra_info) {
    }

    private void cpRoleGiveName(String user_id, String role_id, String role_level, String server_id, String operating_type, String extra_info) {
    }

    private void cpRoleStartLogin(String user_id, String role_id, String role_level, String server_id, String operating_type, String extra_info) {
    }

    private void cpStartLogin(String user_id, int status, String version_code, String version_name, String channel) {
    }

    private void cpCheckUpdate(String category, String name, String status, String available_size, String total_size) {
    }

    private void cpCheckUpdateCompleted(String category, String name, String status, int total_size) {
    }


    private void registerUser(String userId, String config, boolean res) {
    }

    private void loginUser(String userId, String config, boolean res) {
    }

    private void sdkParams() {
    }

}
