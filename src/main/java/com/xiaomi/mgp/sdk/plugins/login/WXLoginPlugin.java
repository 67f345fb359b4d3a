/*
 * Login plugin that asks the WeChat SDK for authorization and reports the returned code as login
 * data. init registers this object with WXHelperUtil, and login stores the callback and sends an
 * auth request. The response later arrives through onWXLoginCompleted, which maps it to success,
 * cancel or failure on the stored callback.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperLoginListener;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录插件（渠道2）：向微信请求授权，授权码作为登录扩展数据交给服务端
 */
public class WXLoginPlugin implements IUser, WXHelperLoginListener {

    private OnLoginUserCallback mCallback;

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
        WXHelperUtil.getInstance().setmWxHelperLoginListener(this);
    }

    @Override
    public void login(Activity activity, OnLoginUserCallback callback) {
        // Kept because the result arrives later through onWXLoginCompleted. A second login before
        // the response replaces the stored callback.
        mCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user info scope.
        req.scope = "snsapi_userinfo";
        WXHelperUtil.getInstance().getIwxapi().sendReq(req);
    }

    @Override
    public void onWXLoginCompleted(SendAuth.Resp resp) {
        Log.d("MiGameSDK", "WXLoginPlugin onWXLoginCompleted -->" + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                JSONObject extension = new JSONObject();
                try {
                    // The authorization code is the only extension data passed on to the callback.
                    extension.put("code", resp.code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallback.onLoginUserSuccess(51001, 510014, extension);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Cancel and failure pass the WeChat error code as the sub-code. A cancel, for
                // example, gives main code 51003 with ERR_USER_CANCEL, and any other non-OK code
                // gives 51002.
                mCallback.onLoginUserCancel(51003, resp.errCode);
                break;
            default:
                mCallback.onLoginUserFailed(51002, resp.errCode);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
