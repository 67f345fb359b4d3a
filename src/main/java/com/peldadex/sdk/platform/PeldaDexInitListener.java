package com.peldadex.sdk.platform;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.verify.UToken;

import java.util.Map;

/**
 * The game's listener for PeldaDexPlatform.init; every result reaches it on the main thread.
 */
public interface PeldaDexInitListener {

    /** 1 初始化成功, 2 初始化失败. */
    void onInitResult(int code, String msg);

    /** 4 登录成功, 5 登录失败 (the token carries the server's code when there is one), 43 登录取消. */
    void onLoginResult(int code, UToken token);

    void onCustomInitResult(String result);

    void onFirstTouristLogin();

    /** 31001 绑定成功, 31002 绑定失败. */
    void onTouristBindResult(int code, UToken token);

    void onSwitchAccount(UToken token);

    void onLogout(int code, String msg);

    void onRechargeResult(int code, PeldaDexOrder order);

    void onDestroy();

    void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products);

    void onSinglePayResult(int code, PeldaDexOrder order);

    void onResult(int code, String msg);

    void onPrivacyResult(int code, String message);

    void onShareResult(int code, String msg);

    /** 10 支付成功, 11 支付失败, 33 支付取消, 34 未知错误, 35 结果未知. */
    void onPayResult(int code, String msg);
}
