/*
 * Stand-in (not the real WeChat open SDK): builds the handle that sends requests to the WeChat
 * app (standin.WeChatApp) and reads its responses out of the intents it starts the app's entry
 * activities with.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import standin.WeChatApp;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    static final class WXApi implements IWXAPI {

        final Context context;
        String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (handler == null || extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                return false;
            }
            BaseResp resp = extras.getInt(BaseResp.KEY_TYPE) == PayResp.TYPE
                    ? new PayResp(extras) : new SendAuth.Resp(extras);
            handler.onResp(resp);
            return true;
        }

        /** Hands the request to the WeChat app of this device. */
        @Override
        public boolean sendReq(BaseReq req) {
            return appId != null && WeChatApp.receive(context, appId, req);
        }
    }
}
