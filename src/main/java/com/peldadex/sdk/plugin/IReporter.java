/*
 * Events an attribution reporter accepts; ReportUtils forwards register, login, purchase (amount
 * in cents), quit and custom events to each reporter ReportSDK keeps.
 */
package com.peldadex.sdk.plugin;

import org.json.JSONObject;

public interface IReporter {

    void reportRegister(String userId, boolean result);

    void reportLogin(String userId, boolean result);

    void reportPurchase(String productDesc, String productName, String productId, int buyNum, String channel,
                        String currencyType, int amountCents, String orderId, boolean result);

    void reportQuit();

    void reportCustom(String eventName, JSONObject eventData);

    void reportActivate(String channel);
}
