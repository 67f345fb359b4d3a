/*
 * Gates domestic purchases. When a purchase is being prepared, it requires a cached login session
 * that is not a visitor, then real-name verification, then a server check of purchase limits, and
 * only then hands the order to PayProxy. The singleton subscribes itself to the SDK's purchase
 * listeners when it is constructed, so it receives events once getInstance has been called. Login,
 * real-name and limit-fetch failures all report 52002 with channel -1 and null data. An over-limit
 * answer shows a protection alarm instead, and this class reports nothing in that case.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.listener.PurchaseLimitsListener;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.model.PurchaseLimitsModel;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国内支付路由器
 */
public class CnPurchaseRouter implements IPurchaseListener {
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed router.
     */
    private static volatile CnPurchaseRouter mInstance;

    /**
     * Holds channel ids registered through setupRouter. The copy-on-write list lets readers
     * iterate while another thread adds.
     */
    private List<Integer> supportChannels;

    private CnPurchaseRouter() {
        supportChannels = new CopyOnWriteArrayList<>();
        // Subscription happens only here, so the router handles purchase events only after it is
        // first created.
        MiGameSdk.getInstance().getPurchaseListeners().add(this);
    }

    public static CnPurchaseRouter getInstance() {
        // Double-checked locking: the first check avoids the lock once the instance exists, and
        // the second stops two racing threads from both constructing it.
        if (mInstance == null) {
            synchronized (CnPurchaseRouter.class) {
                if (mInstance == null) {
                    mInstance = new CnPurchaseRouter();
                }
            }
        }

        return mInstance;
    }

    /**
     * 设置支持的支付渠道,
     * 传入渠道id不在跳转表中才进行添加
     */
    public void setupRouter(int channelId) {
        // Duplicates are skipped, so calling setupRouter(3) twice leaves one entry for 3.
        if (!supportChannels.contains(channelId)) {
            supportChannels.add(channelId);
        }
    }

    @Override
    public void onPurchasePreparing(Activity activity, int payChannelId, MiGameOrder order) {
        // Session state comes from SharedPreferences. The defaults false and -1 mean no session
        // was cached.
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int loginChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // Channel 100 is the visitor channel, so visitors are refused in the same way as
        // logged-out users.
        if (!isLogin || loginChannelId == 100) {//未登录或游客
            //CP的方法回调
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            return;
        }

        int appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        // Rebuilds the user from cached session values, with empty strings for the fields not
        // cached.
        MiGameUser user = new MiGameUser(appId, loginChannelId, userId, "", token, "");

        // Passes 2 as the check type, where the login router passes 1. The limits check runs only
        // from the success callback.
        RealnameProxy.getInstance().checkRealname(activity, 2, user, new OnRealnameCallback() {
            @Override
            public void onRealnameSuccess() {
                checkPurchaseLimits(activity, payChannelId, order);
            }

            @Override
            public void onRealnameFailed() {
                //CP的方法回调
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            }
        });

    }

    @Override
    public void onPurchaseCompleted(int payChannel, int resultCode, int errorCode, String payData) {
        // Arguments are reordered to resultCode first and channel second. errorCode is not
        // forwarded.
        MiGameSdk.getInstance().onPayCompleted(resultCode, payChannel, payData);
    }


    private void checkPurchaseLimits(Activity activity, int payChannelId, MiGameOrder order) {
        int appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        // parseInt throws on a null or non-numeric amount before any request is built. For
        // example, "600" becomes 600.
        int money = Integer.parseInt(order.getMoney());
        String productId = order.getProductId();
        String productName = order.getProductName();
        String productDesc = order.getProductDesc();
        String currencyType = order.getCurrencyType();
        JSONObject params = new JSONObject();
        try {
            params.put("appid", appId);
            params.put("userId", userId);
            params.put("token", token);
            params.put("productId", productId);
            params.put("productName", productName);
            params.put("productDesc", productDesc);
            params.put("money", money);
            params.put("currencyType", currencyType);
            params.put("platform", "android");
            params.put("ywExtension", "json");
        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with the fields added
            // before the failure.
            e.printStackTrace();
        }

        // params goes through SignUtils.encStr before the fetch, so whatever that call does to the
        // object takes effect before sending.
        SignUtils.encStr(params);

        PayDataManager.getInstance().fetchPurchaseLimits(params, new PurchaseLimitsListener() {
            @Override
            public void onFetchPurchaseLimitsSuccess(boolean withinPurchaseLimits, JSONObject limitsInfo, String msg) {
                if (withinPurchaseLimits) {//未超限
                    // An order channel of -1 goes to the generic pay with the activity. Any other
                    // id goes to payChannel with the SDK context and that id.
                    if (order.getChannelId() == -1) {
                        PayProxy.getInstance().pay(activity, order);
                    } else {
                        PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), order.getChannelId(), order);
                    }
                } else {//超限
                    PurchaseLimitsModel plm = new PurchaseLimitsModel(limitsInfo);
                    // Checks run in order and the first match wins. For example, age 7 with the
                    // monthly limit also exceeded shows only the minor pay alarm.
                    if (plm.getAge() < 8) {
                        ProtectionManager.getInstance().startMinorPayAlarm(activity);
                    } else if (plm.isMonthRechargeOverstop()) {
                        ProtectionManager.getInstance().startMinorPayLimitAlarm(activity, plm.getMonthRechargeAccumulative(), plm.getMonthRechargeLimit(), plm.getAge());
                    } else if (plm.isSingleRechargeOverstop()) {
                        ProtectionManager.getInstance().startMinorOrderAmountAlarm(activity, plm.getSingleRechargeLimit(), plm.getAge());
                    } else {
                        // No limit flag matched: this is only logged, and no result is sent to the
                        // CP.
                        Log.e("MiGameSDK", "支付限制数据未能匹配");
                    }
                }
            }

            @Override
            public void onFetchPurchaseLimitsFailed(int errorCode, String msg) {
                // A failed fetch is treated as a refusal rather than allowed through.
                Log.e("MiGameSDK", "支付限制数据获取失败,默认无法支付");
                //CP的方法回调
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            }
        });
    }

}
