/*
 * Central singleton that the game drives. init stores the Activity, listener and configuration,
 * then requests the plugin list from the server; on success it sets up a user and a pay router for
 * each channel id and initialises the proxies. Calls from the game fan out to the registered user,
 * purchase and external listeners, and the forwarding methods pass results from the proxies to the
 * SdkListener. init must come first, because most methods read mContext, sdkListener or
 * sdkConfigurations, which are null before it; pluginParams stays null until the server succeeds.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.PluginParams;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道SDK核心：游戏Activity、配置、插件列表、监听列表，
 * 接入方（桥）的调用入口与给接入方的结果回调
 */
public class MiGameSdk {
    private static MiGameSdk mInstance;

    private Activity mContext;
    private SDKConfigurations sdkConfigurations;
    private PluginParams pluginParams;
    /**
     * Set by init; every result method at the end of the class hands its data to it.
     */
    private SdkListener sdkListener;

    /**
     * Copy-on-write lists let listeners be added or removed through the getters while a loop is
     * delivering an event, without ConcurrentModificationException; each loop sees the list as it
     * was when the loop began.
     */
    private final List<IUserListener> loginListeners = new CopyOnWriteArrayList<>();
    private final List<IPurchaseListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private final List<IExternalsListener> externalsListeners = new CopyOnWriteArrayList<>();

    /**
     * 给接入方的回调：初始化结果，以及登录、支付、游客、关联、商品查询的结果
     */
    public interface SdkListener {
        void onInitFinished(boolean success);

        void onLoginCompleted(int code, MiGameUser user);

        void onPayCompleted(int code, int payChannel, String payData);

        /**
         * The game answers through the callback it receives, giving the visitor registration
         * result and key.
         */
        void onGenerateVisitorCompleted(boolean isSameVisitor, OnVisitorRegisterCallback callback);

        void onLinkVisitorCompleted(int code, MiGameUser user, OnVisitorLinkCallback callback);

        void onQueryProductsCompleted(int code, Map<String, MiGameProduct> products);
    }

    /**
     * Lazy creation with a second check inside the lock, so two threads arriving together still
     * create only one instance.
     */
    public static MiGameSdk getInstance() {
        if (mInstance == null) {
            synchronized (MiGameSdk.class) {
                if (mInstance == null) {
                    mInstance = new MiGameSdk();
                }
            }
        }
        return mInstance;
    }

    /**
     * 在主线程调用：读配置，向服务端取插件列表，按配置加载插件，建立路由并初始化各模块，
     * 再补发本地未校验的支付收据。服务端不可达时告知接入方初始化失败。
     */
    public void init(final Activity activity, SdkListener listener) {
        // Stored before the request so that callbacks and runOnMainThread can use them; a second
        // init replaces them.
        mContext = activity;
        sdkListener = listener;
        // Must come before the request body is built, since getAppId reads from this
        // configuration.
        sdkConfigurations = new SDKConfigurations(activity);

        // A JSONException here only prints its stack trace, and the body is sent without the
        // fields that were not added.
        JSONObject post = new JSONObject();
        try {
            post.put("appid", getAppId());
            post.put("timestamp", StampUtils.timestamp());
            post.put("nonce", StampUtils.randstamp(UrlPath.getInstance().pluginList()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(post);
        HttpSender.sendSynPost(UrlPath.getInstance().pluginList(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                // Routers are set up for each channel id in the received user and pay plugin maps
                // before the proxies are initialised; onInitFinished(true) comes last, after
                // pending pay records are resent.
                pluginParams = new PluginParams(result);
                CnUserRouter userRouter = CnUserRouter.getInstance();
                for (Integer channelId : pluginParams.getUserPlugins().keySet()) {
                    userRouter.setupRouter(channelId);
                }
                CnPurchaseRouter purchaseRouter = CnPurchaseRouter.getInstance();
                for (Integer channelId : pluginParams.getPayPlugins().keySet()) {
                    purchaseRouter.setupRouter(channelId);
                }
                UserProxy.getInstance().init();
                PayProxy.getInstance().init();
                // ShareProxy is the only proxy that receives the Activity passed to init.
                ShareProxy.getInstance().init(activity);
                PayDataManager.getInstance().autoSendPaySuccessRecord();
                sdkListener.onInitFinished(true);
            }

            @Override
            public void onFailed(int code, String error) {
                Log.e("MiGameSDK", "MiGameSdk init failed -->" + code + " " + error);
                // On failure pluginParams stays null, so onActivityResult later handles only
                // request code 51804.
                sdkListener.onInitFinished(false);
            }
        });
    }

    //region 接入方调用

    /**
     * 登录：有本地用户时自动登录，否则打开登录页
     */
    public void login(Activity activity) {
        UserProxy.getInstance().login(activity);
    }

    /**
     * 支付：交给每个支付监听（路由器），经实名与支付限制检查后进入支付
     */
    public void pay(Activity activity, MiGameOrder order) {
        // With no purchase listener registered, pay does nothing and no result reaches the game.
        for (IPurchaseListener listener : purchaseListeners) {
            listener.onPurchasePreparing(activity, order.getChannelId(), order);
        }
    }

    /**
     * 51804 为获取（关联）账号的结果，交给每个用户监听；之后所有结果交给各插件模块
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: with a null data Intent, code falls back to 50004 and user to null, and every
        // user listener is still called.
        if (requestCode == 51804) {
            int code = data == null ? 50004 : data.getIntExtra("code", 50004);
            MiGameUser user = data == null ? null : (MiGameUser) data.getSerializableExtra("data");
            for (IUserListener listener : loginListeners) {
                listener.onAcquireUserFinished(code, resultCode, user);
            }
        }
        // The proxies are reached only after a successful init; before that, every result except
        // 51804 is dropped.
        if (pluginParams == null) {
            return;
        }
        UserProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        PayProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        ShareProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the user listeners are told; purchase and external listeners get no destroy call.
     */
    public void onDestroy() {
        for (IUserListener listener : loginListeners) {
            listener.onDestory();
        }
    }

    public void onExternalActivityCreate(Activity activity) {
        for (IExternalsListener listener : externalsListeners) {
            listener.onExternalActivityCreate(activity);
        }
    }

    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        for (IExternalsListener listener : externalsListeners) {
            listener.onExternalActivityNewIntent(activity, intent);
        }
    }

    public void onExternalCallback(Activity activity, Bundle bundle) {
        for (IExternalsListener listener : externalsListeners) {
            listener.onExternalCallback(activity, bundle);
        }
    }

    //endregion

    //region SDK内部转发

    public void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener loginListener) {
        for (IUserListener listener : loginListeners) {
            listener.onLoginUserStart(activity, channelId, loginListener);
        }
    }

    /**
     * Passes the main and sub codes unchanged to onLoginUserFinished of every user listener.
     */
    public void onLoginAuthFinished(int mainCode, int subCode, MiGameUser user) {
        for (IUserListener listener : loginListeners) {
            listener.onLoginUserFinished(mainCode, subCode, user);
        }
    }

    public void onVisitorAcquireUserStart(Activity activity) {
        for (IUserListener listener : loginListeners) {
            listener.onAcquireUserStart(activity);
        }
    }

    /**
     * Every purchase listener receives each completion, whatever its channel id.
     */
    public void onEnterPurchaseCompleted(int channelId, int code, int subCode, String orderId) {
        for (IPurchaseListener listener : purchaseListeners) {
            listener.onPurchaseCompleted(channelId, code, subCode, orderId);
        }
    }

    //endregion

    //region 给接入方的回调

    public void onLoginCompleted(int code, MiGameUser user) {
        // These five methods pass results straight to the listener given to init; if they are
        // called before init, sdkListener is null and they throw NullPointerException.
        sdkListener.onLoginCompleted(code, user);
    }

    public void onPayCompleted(int code, int payChannel, String payData) {
        sdkListener.onPayCompleted(code, payChannel, payData);
    }

    public void onGenerateVisitorCompleted(boolean isSameVisitor, OnVisitorRegisterCallback callback) {
        sdkListener.onGenerateVisitorCompleted(isSameVisitor, callback);
    }

    public void onLinkVisitorCompleted(int code, MiGameUser user, OnVisitorLinkCallback callback) {
        sdkListener.onLinkVisitorCompleted(code, user, callback);
    }

    public void onQueryProductsCompleted(int code, Map<String, MiGameProduct> products) {
        sdkListener.onQueryProductsCompleted(code, products);
    }

    //endregion

    public void runOnMainThread(Runnable runnable) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; it needs mContext, so init must run first.
        mContext.runOnUiThread(runnable);
    }

    public Activity getContext() {
        return mContext;
    }

    public SDKConfigurations getSdkConfigurations() {
        return sdkConfigurations;
    }

    public PluginParams getPluginParams() {
        return pluginParams;
    }

    public long getAppId() {
        // 0 when appid is missing or not a number, because SDKConfigurations.getLong returns 0 in
        // those cases.
        return sdkConfigurations.getLong("appid");
    }

    public String getServerPublicKey() {
        // null when the key is absent from the configuration file; the same holds for the private
        // key below.
        return sdkConfigurations.getString("SERVER_PUBLIC_KEY");
    }

    public String getClientPrivateKey() {
        return sdkConfigurations.getString("CLIENT_PRIVATE_KEY");
    }

    /**
     * 配置的登录渠道号，每次返回一个新的可修改列表
     */
    public List<String> getLoginTypes() {
        // Example: "1,2" gives ["1", "2"], "1, 2" keeps the space in " 2", and an empty value
        // gives one empty string; a missing key throws NullPointerException, because getString
        // returns null.
        return new ArrayList<>(Arrays.asList(sdkConfigurations.getString("LOGIN_TYPES").split(",")));
    }

    /**
     * These getters return the live lists, so adding to one registers a listener for the loops
     * above.
     */
    public List<IUserListener> getLoginListeners() {
        return loginListeners;
    }

    public List<IPurchaseListener> getPurchaseListeners() {
        return purchaseListeners;
    }

    public List<IExternalsListener> getExternalsListeners() {
        return externalsListeners;
    }
}
