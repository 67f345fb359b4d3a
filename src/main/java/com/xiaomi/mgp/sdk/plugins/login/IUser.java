/*
 * Contract of a login channel plugin: init with the configuration, log in reporting through
 * OnLoginUserCallback, and receive forwarded activity results.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;

/**
 * 登录插件：每个渠道一个，由 PluginParams 按服务端下发的插件列表创建
 */
public interface IUser {

    void init(Activity activity, SDKConfigurations configurations);

    void login(Activity activity, OnLoginUserCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
