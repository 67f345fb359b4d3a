/*
 * Receives the WeChat payment response for the registered payment plugin.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * 微信支付结果，由 WXHelperUtil 转给微信支付插件
 */
public interface WXHelperPayListener {

    void onWXPayCompleted(PayResp payResp);
}
