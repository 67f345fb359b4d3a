/*
 * Receives WeChat's login and share callbacks on this Activity and passes them on to the channel
 * SDK: the create and new-intent events go to MiGameSdk's external-activity hooks, and each
 * response goes to its external callback as a Bundle.
 */
package com.peldadex.demo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * 微信回调页（登录、分享）：微信启动它并带上结果，由渠道SDK的外部监听处理
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiGameSdk.getInstance().onExternalActivityCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MiGameSdk.getInstance().onExternalActivityNewIntent(this, intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The response type and the argument check are added under their own keys next to what
        // toBundle wrote.
        bundle.putInt("WX_RESP_TYPE_BUNDLE", resp.getType());
        bundle.putBoolean("WX_RESP_CHECK_ARGS_BUNDLE", resp.checkArgs());
        MiGameSdk.getInstance().onExternalCallback(this, bundle);
    }
}
