/*
 * Login plugin that needs no outside service. login reports success at once with a JSON object
 * that holds the device's Android ID.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.xiaomi.mgp.sdk.SDKConfigurations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客登录插件（渠道100）：不经外部服务，以本机的设备标识直接登录成功
 */
public class VisitorLoginPlugin implements IUser {

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
    }

    @Override
    public void login(Activity activity, OnLoginUserCallback callback) {
        JSONObject device = new JSONObject();
        try {
            device.put("deviceId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MiGameSDK", "VisitorLoginPlugin login -->" + device);
        // Runs synchronously, so the callback fires before login returns. It uses the same 51001
        // and 510014 pair as WXLoginPlugin's success.
        callback.onLoginUserSuccess(51001, 510014, device);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
