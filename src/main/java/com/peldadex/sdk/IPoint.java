/*
 * Hooks a reporting plugin gets along the account and purchase flow: login and purchase each come
 * as a start call and a finished call, and the finished calls and onRegister carry the token or
 * pay params with whether the step succeeded.
 */
package com.peldadex.sdk;

import com.peldadex.sdk.verify.UToken;

import org.json.JSONObject;

/**
 * 点量上报插件: what PeldaDexPoints forwards to.
 */
public interface IPoint {

    /** Called once, when the SDK starts. */
    void onInit();

    void onRegister(UToken token, boolean result);

    void onLoginStart();

    void onLoginFinished(UToken token, boolean result);

    void onLinkUser(String username);

    void onLinkUserFinished(UToken token, boolean result);

    void onPurchaseStart();

    void onPurchaseFinished(PayParams data, boolean result);

    void onLogout();

    void reportCustom(String reportType, JSONObject json);

    boolean isSupportMethod(String methodName);

    void onPause();

    void onResume();

    void onDestory();
}
