/*
 * Callbacks the game implements to receive the SDK's results; PeldaDexSDK calls them only while a
 * listener is set, and auth results after a channel login arrive on a background thread.
 */
package com.peldadex.sdk.base;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.verify.UToken;

import java.util.Map;

/**
 * What PeldaDexSDK hands its results to; PeldaDexPlatform sets it in init.
 */
public interface IXMGameSDKListener {

    void onResult(int code, String msg);

    void onShareCallback(int code, String msg);

    void onPrivacyCallback(int code, String msg);

    void onRechargeCallback(int code, PeldaDexOrder order);

    void onFetchProductCallback(int code, Map<String, PeldaDexProduct> products);

    /**
     * code is 8 for a logout passed on by PeldaDexSDK.onLogout.
     */
    void onLogout(int code, String msg);

    void onSwitchAccount();

    void onLoginResult(String userInfo);

    void onSwitchAccount(String userInfo);

    void onAuthResult(UToken authResult);

    void onSinglePayResult(int resultCode, PeldaDexOrder order);

    void onCustomInitResult(String initResult);

    void onFirstTouristLogin();

    void onTouristBindCompleted(UToken accountInfo);
}
