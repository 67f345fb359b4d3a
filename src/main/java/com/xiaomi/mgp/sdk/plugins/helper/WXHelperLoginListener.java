/*
 * Receives the WeChat authorization response, which WXLoginPlugin turns into a login result.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信授权登录结果，由 WXHelperUtil 转给微信登录插件
 */
public interface WXHelperLoginListener {

    void onWXLoginCompleted(SendAuth.Resp resp);
}
