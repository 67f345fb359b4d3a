/*
 * Bridges WeChat Open SDK results into the SDK. The constructor creates and registers an IWXAPI
 * using the configured weixin_appId and subscribes the helper to the SDK's external listeners.
 * Intents from external activities are passed to iwxapi.handleIntent. A callback Bundle is wrapped
 * into a BaseResp and sent to onResp, which gives type 5 to the pay listener (at most once per
 * prepayId) and any other type to the login listener, then finishes the activity. A response
 * arriving before the matching setter has been called is dropped, though the activity still
 * closes.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mgp.sdk.IExternalsListener;
import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * wx插件对应的 helper类，负责前端与底层的调用
 */
public class WXHelperUtil implements IExternalsListener {
    private static WXHelperUtil mInstance;
    private WXHelperPayListener mWxHelperPayListener;
    private WXHelperLoginListener mWxHelperLoginListener;
    private IWXAPI iwxapi;
    /**
     * Overwritten with the current activity's intent extras on each onResp.
     */
    private Bundle bundle;
    //存放触发onWXPayCompleted()回调的支付订单
    private Map<String, Integer> mHasCallbackPayOrder = new HashMap<>();

    public static WXHelperUtil getInstance() {
        // Creation happens under the class lock, so racing first calls create only one instance.
        synchronized (WXHelperUtil.class) {
            if (mInstance == null) {
                synchronized (WXHelperUtil.class) {
                    mInstance = new WXHelperUtil();
                }
            }
        }
        return mInstance;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    public WXHelperUtil() {
        //初始化微信
        iwxapi = WXAPIFactory.createWXAPI(MiGameSdk.getInstance().getContext(), MiGameSdk.getInstance().getSdkConfigurations().getString("weixin_appId"));
        iwxapi.registerApp(MiGameSdk.getInstance().getSdkConfigurations().getString("weixin_appId"));
        MiGameSdk.getInstance().getExternalsListeners().add(this);
    }

    public void setmWxHelperPayListener(WXHelperPayListener mWxHelperPayListener) {
        this.mWxHelperPayListener = mWxHelperPayListener;
    }

    public void setmWxHelperLoginListener(WXHelperLoginListener mWxHelperLoginListener) {
        this.mWxHelperLoginListener = mWxHelperLoginListener;
    }

    /**
     * 外部Activity创建时，把其intent交给微信处理
     */
    @Override
    public void onExternalActivityCreate(Activity activity) {
        Log.d("MiGameSDK", "WXHelperUtil onExternalActivityCreate");
        IWXAPIEventHandler eventHandler = null;
        // The activity becomes the event handler only if it implements IWXAPIEventHandler.
        // Otherwise null is passed.
        if (activity instanceof IWXAPIEventHandler) {
            eventHandler = (IWXAPIEventHandler) activity;
        }
        // Any exception from handleIntent is printed and swallowed, so activity creation
        // continues.
        try {
            iwxapi.handleIntent(activity.getIntent(), eventHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 外部Activity收到新intent时，更新intent并交给微信处理
     */
    @Override
    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        Log.d("MiGameSDK", "WXHelperUtil onExternalActivityNewIntent");
        IWXAPIEventHandler eventHandler = null;
        if (activity instanceof IWXAPIEventHandler) {
            eventHandler = (IWXAPIEventHandler) activity;
        }

        // setIntent comes first so that a later getIntent, which onResp reads extras from, returns
        // this new intent instead of the creating one.
        activity.setIntent(intent);
        iwxapi.handleIntent(intent, eventHandler);
    }

    @Override
    public void onExternalCallback(Activity activity, final Bundle bundle) {
        Log.d("MiGameSDK", "WXHelperUtil onExternalCallback-->" + bundle);
        // A minimal BaseResp whose type and argument check come from the callback bundle's keys.
        BaseResp baseResp = new BaseResp() {
            @Override
            public int getType() {
                return bundle.getInt("WX_RESP_TYPE_BUNDLE");
            }

            @Override
            public boolean checkArgs() {
                return bundle.getBoolean("WX_RESP_CHECK_ARGS_BUNDLE");
            }
        };
        baseResp.fromBundle(bundle);
        WXHelperUtil.getInstance().onResp(activity, baseResp);
    }


    /**
     * 按响应类型分发给支付或登录监听，之后关闭activity
     */
    private void onResp(Activity activity, BaseResp resp) {
        // PayResp and SendAuth.Resp are built from the activity's intent extras, not from the
        // callback bundle. The bundle only supplies the response type.
        bundle = activity.getIntent().getExtras();

        if (resp.getType() == 5) {//pay by weixin

            if (mWxHelperPayListener != null) {
                Log.d("MiGameSDK", "WXHelperUtil onResp handle by mWxHelperPayListener");
                PayResp payResp = new PayResp(bundle);
                //根据prepayId避免多次重复触发
                if (!mHasCallbackPayOrder.containsKey(payResp.prepayId)) {
                    mWxHelperPayListener.onWXPayCompleted(payResp);
                    mHasCallbackPayOrder.put(payResp.prepayId, 0);
                    Log.d("MiGameSDK", "order first time callback ,id is`" + payResp.prepayId);
                } else {
                    Log.d("MiGameSDK", "order has been callback id is " + payResp.prepayId);
                }

            }
        } else {//login by weixin
            Log.d("MiGameSDK", "WXHelperUtil onResp handle by mWxHelperLoginListener");
            if (mWxHelperLoginListener != null) {
                mWxHelperLoginListener.onWXLoginCompleted(new SendAuth.Resp(bundle));
            }

        }
        // Runs on every path, including when no listener is set or a payment was already reported.
        activity.finish();
    }
}
