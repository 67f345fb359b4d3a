/*
 * Stand-in (not the real WeChat open SDK): builds the handle that reads the WeChat app's
 * responses out of the intents it starts the app's entry activities with.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(appId);
    }

    static final class WXApi implements IWXAPI {

        String appId;

        WXApi(String appId) {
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
    }
}
