/*
 * Builds server endpoint URLs by appending a fixed path to SERVER_URL from the SDK configuration.
 * One shared instance is created lazily. Each method reads the configuration on every call, so the
 * base address is never cached here.
 */
package com.xiaomi.mgp.sdk.constants;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * 渠道服务端接口地址，根地址取自 osdk.json 的 SERVER_URL
 */
public class UrlPath {
    private static UrlPath mInstance;

    public static UrlPath getInstance() {
        // Checked again inside the lock, so two threads that race past the first check create only
        // one instance.
        if (mInstance == null) {
            synchronized (UrlPath.class) {
                if (mInstance == null) {
                    mInstance = new UrlPath();
                }
            }
        }
        return mInstance;
    }

    private String url(String path) {
        // No separator is added. A base ending in /api gives .../api/plugin/list, and a base
        // ending in a slash would give two slashes. The SDK configuration must be loaded before
        // any URL is requested.
        return MiGameSdk.getInstance().getSdkConfigurations().getString("SERVER_URL") + path;
    }

    /** 插件列表 */
    public String pluginList() {
        return url("/plugin/list");
    }

    /** 登录（渠道登录与自动登录） */
    public String login() {
        return url("/user/login");
    }

    /** 实名制策略 */
    public String fetchRealnameStratgy() {
        return url("/realname/strategy");
    }

    /** 用户实名制状态 */
    public String queryRealnameState() {
        return url("/realname/state");
    }

    /** 关联账号 */
    public String platformAccountBind() {
        return url("/account/bind");
    }

    /** 查询关联账号 */
    public String queryAccountBind() {
        return url("/account/bind/query");
    }

    /** 防沉迷时长上报 */
    public String updateProtectionInfo() {
        return url("/protection/update");
    }

    /** 支付限制 */
    public String queryPurchaseLimits() {
        return url("/pay/limits");
    }

    /** 创建订单 */
    public String createOrder() {
        return url("/pay/order/create");
    }

    /** 校验支付收据 */
    public String validateReceipt() {
        return url("/pay/receipt/validate");
    }

    /** 查询订单状态 */
    public String queryOrder() {
        return url("/pay/order/query");
    }
}
