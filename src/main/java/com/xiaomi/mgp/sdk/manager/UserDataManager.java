/*
 * Handles account requests to the server and the login session kept in SharedPreferencesUtil. The
 * fetch, bind and query methods post JSON through HttpSender.sendSynPost and turn the outcome into
 * listener calls, some mapping server codes to SDK codes. updateUserData writes the session after
 * a login and clearUserData resets the same keys. queryBindData here, and createOrder and
 * queryOrder in PayDataManager, read userId and token from that store, so they send 0 or stale
 * values unless updateUserData has run.
 */
package com.xiaomi.mgp.sdk.manager;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.listener.ProtectionConfigsListener;
import com.xiaomi.mgp.sdk.listener.UserRealnameDataListener;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

    /**
     * Lazily created single instance, set only inside getInstance.
     */
    private static UserDataManager mInstance;

    public static UserDataManager getInstance() {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 实名制总体数据获取
     */
    public void fetchProtectionConfigsData(final ProtectionConfigsListener configsListener) {
        // Only the app id is sent, taken from MiGameSdk.getAppId rather than the configurations
        // object used elsewhere.
        JSONObject post = new JSONObject();
        try {
            post.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(post);

        HttpSender.sendSynPost(UrlPath.getInstance().fetchRealnameStratgy(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                Log.e("MiGameSDK", "获取实名制策略成功 -->" + result.toString());
                configsListener.onFetchProtectionConfigsSuccess(result, msg);
            }

            @Override
            public void onFailed(int code, String error) {
                Log.e("MiGameSDK", "获取实名制策略失败 -->" + code + "error-->" + error);
                configsListener.onFetchProtectionConfigsFailed(code, error);
            }
        });
    }

    /**
     * 获取登录数据
     */
    public void fetchLoginData(JSONObject post, final LoginDataListener dataListener) {
        HttpSender.sendSynPost(UrlPath.getInstance().login(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                // Every successful response is reported as 510014, whatever the server code was.
                dataListener.onLoginDataSuccess(510014, result, msg);
            }

            @Override
            public void onFailed(int code, String error) {
                // Server code 2004 maps to 510016; every other failure code maps to 510015.
                if (code == 2004) {
                    dataListener.onLoginDataFailed(510016, error);
                } else {
                    dataListener.onLoginDataFailed(510015, error);
                }
            }
        });
    }

    /**
     * 获取用户实名制数据
     */
    public void fetchUserRealnameInfo(JSONObject post, final UserRealnameDataListener listener) {
        HttpSender.sendSynPost(UrlPath.getInstance().queryRealnameState(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                Log.e("MiGameSDK", "获取用户实名制信息成功 -->" + result.toString());
                // The user counts as verified when either realnameUser or testUser is true; absent
                // flags read as false, so a response with neither reports false.
                listener.onFetchRealnameInfoSuccess(result.optBoolean("realnameUser") || result.optBoolean("testUser"), result);
            }

            @Override
            public void onFailed(int code, String error) {
                Log.e("MiGameSDK", "获取用户实名制信息成功失败 -->" + error);
                listener.onFetchRealnameInfoFailed(code, error);
            }
        });
    }

    /**
     * 关联账号
     */
    public void bindLoginUser(int channelId, JSONObject post, final BindDataListener listener) {
        // Unlike the login call, server codes are passed to the listener unchanged.
        HttpSender.sendSynPost(UrlPath.getInstance().platformAccountBind(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                listener.onBindDataSuccess(code, result, msg);
            }

            @Override
            public void onFailed(int code, String error) {
                listener.onBindDataFailed(code, error);
            }
        });
    }

    /**
     * 查询当前账号的绑定数据
     */
    public void queryBindData(BindDataQueryListener listener) {
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        // The token comes from the value updateUserData saved; after clearUserData it is the empty
        // string.
        String token = SharedPreferencesUtil.getInstance().getString("token");
        JSONObject post = new JSONObject();
        try {
            post.put("appid", appid);
            post.put("userId", userId);
            post.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signing runs after the try, so it still runs on a partly filled body if a put failed.
        SignUtils.encStr(post);
        HttpSender.sendSynPost(UrlPath.getInstance().queryAccountBind(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                listener.onBindDataQuerySuccess(code, result, msg);
            }

            @Override
            public void onFailed(int code, String error) {
                listener.onBindDataQueryFailed(code, error);
            }
        });
    }

    /**
     * 更新用户信息并保存到本地
     */
    public void updateUserData(int channelId, long userId, String token, String username, String channelUsername, String cpUserId) {
        // PluginsUtil.getName gives a string resource id for the channel; the resolved name is the
        // fallback for both display names below.
        String channelName = MiGameSdk.getInstance().getContext().getString(PluginsUtil.getName(channelId));
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", true);
        SharedPreferencesUtil.getInstance().saveInt("channelId", channelId);
        SharedPreferencesUtil.getInstance().saveLong("userId", userId);
        SharedPreferencesUtil.getInstance().saveString("token", token);
        // Channel 100 marks a visitor login; every other channel saves false.
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", channelId == 100 ? true : false);
        SharedPreferencesUtil.getInstance().saveString("cpUserId", cpUserId);
        // A null or empty username falls back to the channel name; for example, username "" on
        // channel 100 saves that channel's resource name.
        SharedPreferencesUtil.getInstance().saveString("username", username != null && !TextUtils.isEmpty(username) ? username : channelName);
        // Same fallback as username, written with the test inverted.
        SharedPreferencesUtil.getInstance().saveString("channelUsername", channelUsername == null || TextUtils.isEmpty(channelUsername) ? channelName : channelUsername);
    }

    /**
     * 清除用户信息
     */
    public void clearUserData() {
        // Writes the same keys updateUserData sets, with channelId -1 and userId 0, the default
        // other readers use when no id was saved.
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", false);
        SharedPreferencesUtil.getInstance().saveInt("channelId", -1);
        SharedPreferencesUtil.getInstance().saveString("channelUsername", "");
        SharedPreferencesUtil.getInstance().saveLong("userId", 0L);
        SharedPreferencesUtil.getInstance().saveString("token", "");
        SharedPreferencesUtil.getInstance().saveString("username", "");
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", false);
        SharedPreferencesUtil.getInstance().saveString("cpUserId", "");
    }
}
