/*
 * Sends a payment request through the WeChat OpenSDK and turns its asynchronous reply into
 * OnPurchasePayCallback calls. init reads the app id and registers this object as WXHelperUtil's
 * pay listener, so it has to run before any pay. pay stores the callback and sends a PayReq.
 * WXHelperUtil later calls onWXPayCompleted, which reports to the stored callback. Product queries
 * answer with failure, and activity results are ignored.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperPayListener;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付插件（渠道2）：以服务端下单返回的 prepayId 调起微信支付，支付结果按 errCode 转出
 */
public class WXPayPlugin implements IPay, WXHelperPayListener {

    /**
     * Reported on every callback. PluginsUtil maps 2 to the WeChat name and icon.
     */
    private static final int CHANNEL_ID = 2;

    private String mAppId;
    /**
     * Each pay call overwrites it, and onWXPayCompleted reads it, so a reply goes to the callback
     * of the most recent pay.
     */
    private OnPurchasePayCallback mCallback;

    @Override
    public void init(Activity activity, SDKConfigurations configurations) {
        mAppId = configurations.getString("weixin_appId");
        WXHelperUtil.getInstance().setmWxHelperPayListener(this);
    }

    @Override
    public void pay(Activity activity, MiGameOrder order, OnPurchasePayCallback callback) {
        // 订单的扩展数据为服务端下单时返回的 json，其中带有微信的 prepayId
        String prepayId = "";
        try {
            // optString returns "" for a missing key, so prepayId is empty both then and when the
            // JSON is malformed.
            prepayId = new JSONObject(order.getExtension()).optString("prepayId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCallback = callback;
        PayReq req = new PayReq();
        req.appId = mAppId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        WXHelperUtil.getInstance().getIwxapi().sendReq(req);
    }

    @Override
    public void onWXPayCompleted(PayResp payResp) {
        Log.d("MiGameSDK", "WXPayPlugin onWXPayCompleted -->" + payResp.errCode);
        // ERR_OK goes to success and ERR_USER_CANCEL to cancel. Any other code goes to failure.
        // Each call passes errStr as the text.
        switch (payResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                JSONObject data = new JSONObject();
                try {
                    // Success data is a JSON object holding only the prepayId echoed back in the
                    // response.
                    data.put("prepayId", payResp.prepayId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallback.onPaymentSuccess(CHANNEL_ID, data, payResp.errStr);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                mCallback.onPaymentCancel(CHANNEL_ID, payResp.errCode, payResp.errStr);
                break;
            default:
                mCallback.onPaymentFailed(CHANNEL_ID, payResp.errCode, payResp.errStr);
                break;
        }
    }

    /**
     * 商品查询只由渠道1提供
     */
    @Override
    public void queryProducts(Activity activity, List<String> productIds, PayProxy.OnQueryProductsListener listener) {
        // Fails at once, so the listener always gets an answer and does not wait.
        listener.onQueryProductsFailed(CHANNEL_ID, "not supported");
    }

    /**
     * The pay result arrives through onWXPayCompleted, not through an activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
