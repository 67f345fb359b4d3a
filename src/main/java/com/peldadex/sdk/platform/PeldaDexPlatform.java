/*
 * A singleton facade that a game's Activity calls for SDK work: login and tourist flows, payment,
 * sharing, privacy and support pages, and role or event reporting. Most entry points first check
 * the network, then post work to PeldaDexSDK.runOnMainThread, where plugin singletons such as
 * PeldaDexUser, PeldaDexPay, PeldaDexShare, PeldaDexPrivacy and PeldaDexLoginController do it.
 * Results come back through the IXMGameSDKListener that init installs. That listener turns numeric
 * result codes into calls on the game's PeldaDexInitListener, and records count events and report
 * points on the way. init must run first, because it installs that listener and sets up the
 * reporters the other methods use.
 */
package com.peldadex.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.ShareParams;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.distributor.login.PeldaDexLoginController;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.distributor.login.task.BindTouristTask;
import com.peldadex.sdk.distributor.login.task.TouristLoginTask;
import com.peldadex.sdk.distributor.report.MiStatUtils;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.manager.UserDataManager;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.plugin.PeldaDexPrivacy;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.utils.Base64;
import com.peldadex.sdk.utils.ResourceHelper;
import com.peldadex.sdk.verify.UToken;
import com.peldadex.sdk.verify.PeldaDexProxy;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为Activity提供统一的对外接口封装
 * 只负责在UI线程打通SDK lib和SDK的渠道jar包以及自接入渠道之间的桥梁 不做与渠道除了这些接口的功能外的其它处理
 */
public class PeldaDexPlatform {

    /**
     * Shared between the listener's callbacks. onLoginResult sets it to false and
     * onSwitchAccount(String) sets it to true. onAuthResult reads it to decide whether a
     * successful auth goes to callback.onSwitchAccount or callback.onLoginResult(4, ...), so it
     * holds whatever the last of those two callbacks left.
     */
    private boolean isSwitchAccount = false;

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static PeldaDexPlatform instance;

    /**
     * Builds the instance on the first call and returns that same object on every call after it.
     */
    public static PeldaDexPlatform getInstance() {
        if (instance == null) {
            instance = new PeldaDexPlatform();
        }
        return instance;
    }

    /**
     * 初始化,只需要调用一次，最好在activity onCreate中调用
     */
    public void init(final Activity activity, final PeldaDexInitListener callback) {

        // With no listener, nothing could receive results, so init returns here before it
        // registers or initializes anything. Only a debug log records that the SDK was left
        // uninitialized.
        if (callback == null) {
            Log.d("PeldaDexSDK", "PeldaDexInitListener must be not null.");
            return;
        }

        // One try block covers listener registration and every initialization step. Any Exception
        // thrown in them reaches the game as onInitResult(2, message), and the message may be
        // null.
        try {
            // The listener is registered before PeldaDexSDK.init runs below, so the init result
            // codes 1 and 2 produced during initialization already have somewhere to go.
            PeldaDexSDK.getInstance().setSDKListener(new IXMGameSDKListener() {
                @Override
                public void onResult(final int code, final String msg) {
                    Log.d("PeldaDexSDK", "onResult.code:" + code + ";msg:" + msg);
                    // Every code is handled inside a Runnable on the main thread, so the game's
                    // callbacks and the reporting calls in this switch run on the UI thread
                    // whatever thread reported the code.
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        public void run() {
                            // Maps SDK result codes to game callbacks: 1 and 2 are init results, 5
                            // and 43 are login results, 10, 11, 33, 34 and 35 are payment results,
                            // 40 is destroy, and anything else is passed on raw. For example, code
                            // 33 looks up the current PayParams, reports the purchase as false and
                            // then calls onPayResult(33, msg).
                            switch (code) {
                                case 1:// 初始化成功
                                    callback.onInitResult(1, msg);
                                    break;
                                case 2:// 初始化失败
                                    callback.onInitResult(2, msg);
                                    break;
                                // A channel login failure carries its error text in msg, which is
                                // recorded as errCode. Because no auth token exists, the login
                                // report gets an empty new UToken, and the game receives
                                // onLoginResult(5, null).
                                case 5:// 登录失败
                                    //记录登录失败（渠道）
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("errCode", msg);
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_login_fail", map);
                                    //登录报点
                                    PeldaDexPoints.getInstance().reportLogin(new UToken(), false);
                                    callback.onLoginResult(5, null);
                                    break;
                                // The current PayParams can be null when PeldaDexPay has no
                                // payment recorded. In that case the purchase report is skipped,
                                // but the count events and the game callback still happen.
                                case 10:// 支付成功
                                    //记录支付成功（渠道与U8）
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_pay_succ");
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_succ");
                                    PayParams payParamsSuc = PeldaDexPay.getInstance().getCurrPayParams();
                                    if(payParamsSuc != null){
                                        //支付报点
                                        PeldaDexPoints.getInstance().reportPurchase(payParamsSuc, true);
                                    }
                                    Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付成功数据");

                                    callback.onPayResult(10, msg);
                                    break;
                                // Failure records msg as errCode on the channel and u8 fail
                                // events, then reports the purchase as unsuccessful when PayParams
                                // exist, and always calls onPayResult(11, msg).
                                case 11:// 支付失败
                                    //记录支付失败（渠道与U8）
                                    HashMap<String, String> map1 = new HashMap<>();
                                    map1.put("errCode", msg);
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_pay_fail", map1);
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_fail", map1);
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_fail");
                                    PayParams payParamsFail = PeldaDexPay.getInstance().getCurrPayParams();
                                    if(payParamsFail != null){
                                        //支付报点
                                        Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付失败数据");
                                        PeldaDexPoints.getInstance().reportPurchase(payParamsFail, false);
                                    }

                                    callback.onPayResult(11, msg);
                                    break;
                                // A cancel is reported to PeldaDexPoints the same way as a
                                // failure, reportPurchase with false, but it records no count
                                // events.
                                case 33:// 支付取消
                                    PayParams payParamsCancel = PeldaDexPay.getInstance().getCurrPayParams();
                                    if(payParamsCancel != null){
                                        //支付报点
                                        Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付取消数据");
                                        PeldaDexPoints.getInstance().reportPurchase(payParamsCancel, false);
                                    }

                                    callback.onPayResult(33, msg);
                                    break;
                                // Code 34 records nothing and is passed straight to the game as a
                                // payment result.
                                case 34:
                                    callback.onPayResult(34, msg);
                                    break;
                                case 35:// 支付结果未知
                                    callback.onPayResult(35, msg);
                                    break;
                                // Code 43 reaches the game as a login result with a null token, so
                                // the game must not dereference the token for this code.
                                case 43:
                                    callback.onLoginResult(43, null);
                                    break;
                                // Code 40 is the only code that reaches callback.onDestroy.
                                case 40:
                                    callback.onDestroy();
                                    break;
                                // Any code not listed above goes unchanged to the generic
                                // onResult, so codes 3, 8 and the like arrive there with their
                                // original msg.
                                default:
                                    callback.onResult(code, msg);
                                    break;
                            }
                        }
                    });
                }

                // Unlike most callbacks here, share results are not posted to the main thread. The
                // game receives them on whatever thread PeldaDexSDK calls from.
                @Override
                public void onShareCallback(int code, String msg) {
                    callback.onShareResult(code, msg);
                }

                @Override
                public void onPrivacyCallback(int code, String msg) {
                    // Privacy results are moved to the main thread before the game sees them, as
                    // are the recharge, product and logout callbacks below.
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPrivacyResult(code, msg);
                        }
                    });
                }

                @Override
                public void onRechargeCallback(int code, PeldaDexOrder order) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRechargeResult(code, order);
                        }
                    });
                }

                @Override
                public void onFetchProductCallback(int code, Map<String, PeldaDexProduct> products) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFetchProductsResult(code, products);
                        }
                    });
                }

                @Override
                public void onLogout(int code, String msg) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(code, msg);
                        }
                    });
                }

                @Override
                public void onSwitchAccount() {
                    // A switch-account notice without user info reaches the game as a logout with
                    // code 8 and an empty message, not as a switch callback.
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(8, "");
                        }
                    });
                }

                @Override
                public void onLoginResult(String userInfo) {
                    Log.d("PeldaDexSDK", "SDK 登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", userInfo);
                    isSwitchAccount = false;
                }

                @Override
                public void onSwitchAccount(String userInfo) {
                    Log.d("PeldaDexSDK", "SDK 切换帐号并登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", userInfo);
                    isSwitchAccount = true;
                }

                // Chooses the event ids by account kind, then branches on the switch flag and
                // success. For example, a successful tourist auth on a normal login records
                // u8_tourist_login_succ, reports a register if it is the first login or a login
                // otherwise, and calls onLoginResult(4, token).
                @Override
                public void onAuthResult(final UToken authResult) {
                    Log.d("PeldaDexSDK", "onAuthResult token:" + authResult.toString());
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        public void run() {
                            String loginSuccEventId = "u8_login_succ";
                            String loginFailEventId = "u8_login_fail";
                            if (authResult.isTouristAccount()) {
                                loginSuccEventId = "u8_tourist_login_succ";
                                loginFailEventId = "u8_tourist_login_fail";
                            }
                            // On the switch path a successful auth calls onSwitchAccount. A failed
                            // one only records the fail event with its code and logs; the game
                            // gets no callback then.
                            if (isSwitchAccount) {
                                if (authResult.isSuc()) {
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", loginSuccEventId);
                                    callback.onSwitchAccount(authResult);
                                } else {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("errCode", String.valueOf(authResult.getCode()));
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", loginFailEventId, map);
                                    Log.e("PeldaDexSDK", "switch account auth failed.");
                                }
                            } else {
                                if (authResult.isSuc()) {
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", loginSuccEventId);
                                    // A first login is reported as a registration instead of a
                                    // login, so each successful auth produces exactly one of the
                                    // two reports.
                                    if(authResult.isFirstLogin()){
                                        //第一次登录
                                        PeldaDexPoints.getInstance().reportRegister(authResult, true);
                                    } else {
                                        //都算登录
                                        PeldaDexPoints.getInstance().reportLogin(authResult, true);
                                    }
                                    callback.onLoginResult(4, authResult);
                                } else {
                                    // Failure records the token's numeric code as errCode, reports
                                    // an unsuccessful login with the same token, and passes that
                                    // token to the game with code 5.
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("errCode", String.valueOf(authResult.getCode()));
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", loginFailEventId, map);

                                    PeldaDexPoints.getInstance().reportLogin(authResult, false);
                                    callback.onLoginResult(5, authResult);
                                }
                            }
                        }
                    });
                }

                // Single-pay results, custom init results and the first-tourist notice go to the
                // game directly, on the caller's thread.
                @Override
                public void onSinglePayResult(int resultCode, PeldaDexOrder order) {
                    callback.onSinglePayResult(resultCode, order);
                }

                @Override
                public void onCustomInitResult(String initResult) {
                    callback.onCustomInitResult(initResult);
                }

                @Override
                public void onFirstTouristLogin() {
                    callback.onFirstTouristLogin();
                }

                @Override
                public void onTouristBindCompleted(UToken accountInfo) {
                    int touristBindResult;

                    // The bind outcome becomes a numeric code for the game: 31001 when the
                    // returned token reports success, 31002 otherwise. The token is passed along
                    // in both cases.
                    if (accountInfo.isSuc()) {
                        touristBindResult = 31001;
                    } else {
                        touristBindResult = 31002;
                    }

                    callback.onTouristBindResult(touristBindResult, accountInfo);
                }
            });
            //初始化上報
            MiStatUtils.init(activity);
            // The init count event is recorded right after MiStatUtils is initialized with the
            // activity.
            MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "mgp_sdk_init");

            // The reporter is configured with the app id, turned into a string, and with the GET
            // and POST report URLs and host that PeldaDexSDK holds.
            ReporterUtils.init(activity,
                    String.valueOf(PeldaDexSDK.getInstance().getAppID()),
                    PeldaDexSDK.getInstance().getReportGetUrl(),
                    PeldaDexSDK.getInstance().getReportPostUrl(),
                    PeldaDexSDK.getInstance().getReportHost());

            PeldaDexVisitorID.init(activity);

            // PeldaDexSDK.init and then onCreate run last, after the listener and all reporters
            // are in place.
            PeldaDexSDK.getInstance().init(activity);
            PeldaDexSDK.getInstance().onCreate();
        } catch (Exception e) {
            callback.onInitResult(2, e.getMessage());
            Log.e("PeldaDexSDK", "init failed.", e);
            e.printStackTrace();
        }
    }

    /**
     * 用户登录
     */
    public void login(final Activity context) {
        // A null context returns without any callback. Otherwise a new track id is started, the
        // login fork event is recorded, and the channel login is posted to the main thread.
        if(context == null){
            return;
        }

        MiStatUtils.getInstance().changeTrackId();
        //u8登录分叉
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_channel_login");

        // The context is stored before the network check, so PeldaDexSDK already holds this
        // activity when the check runs.
        PeldaDexSDK.getInstance().setContext(context);
        // When offline, code 5 is sent through PeldaDexSDK.onResult, which the listener from init
        // delivers as a login failure, and no login is attempted.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexUser.getInstance().login();
            }
        });
    }

    /**
     * Logs in again with the previous account through the login controller. It has the same null
     * and network gating as login, but it neither sets the SDK context nor records analytics.
     */
    public void lastTimeLogin(final Activity context) {
        if (context == null) {
            return;
        }

        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexLoginController.getInstance().lastTimeLogin(context);
            }
        });
    }

    public void canTouristLogin(final Activity context, final CanTouristLoginListener listener) {
        // A null argument or no network returns silently, and the listener is never called in
        // those cases, so callers must not wait on it unconditionally.
        if (context == null || listener == null) {
            return;
        }

        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            return;
        }

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexLoginController.getInstance().checkTouristLogin(listener);
            }
        });
    }

    public void touristLogin(final Activity context) {
        if (context == null) {
            return;
        }

        // Here the network check comes before the new track id and fork event, so an offline
        // attempt records nothing, which differs from login.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        MiStatUtils.getInstance().changeTrackId();
        //u8登录分叉
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_tourist_login");

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A channel that supports generateVisitor makes the tourist account itself.
                // Otherwise the login controller does it, and the returned token is marked as a
                // tourist before it goes to PeldaDexSDK.onAuthResult, so the tourist event ids are
                // chosen once the token reaches the handler set in init.
                if (PeldaDexUser.getInstance().isSupport("generateVisitor")) {
                    PeldaDexUser.getInstance().generateVisitor();
                } else {
                    PeldaDexLoginController.getInstance().touristLogin(context, new TouristLoginTask.OnLoginFinishedListener() {
                        @Override
                        public void onResult(UToken accountInfo) {
                            accountInfo.setTouristAccount(true);
                            PeldaDexSDK.getInstance().onAuthResult(accountInfo);
                        }
                    });
                }
            }
        });
    }

    /**
     * 游客帐号绑定
     */
    public void bindTouristLogin(final Activity context, final String userId) {
        // Binds the current tourist to a real account. A null context or no network returns with
        // no callback, and the track id and fork event are only recorded after both checks pass.
        if (context == null) {
            return;
        }

        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            return;
        }
        MiStatUtils.getInstance().changeTrackId();
        //u8登录分叉
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_tourist_bind");

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A channel with linkUser does the binding itself. Otherwise the channel's account
                // message is fetched first, then sent with userId to the login controller, and its
                // token goes to PeldaDexSDK.onTouristBindResult, which becomes 31001 or 31002 in
                // the listener.
                if (PeldaDexUser.getInstance().isSupport("linkUser")) {
                    PeldaDexUser.getInstance().linkUser();
                } else {
                    PeldaDexUser.getInstance().acquireAccountMessage(new IAcquireAccountListener() {
                        @Override
                        public void onAcquireAccountResult(String message) {
                            PeldaDexLoginController.getInstance().bindTouristLogin(context, userId, message, new BindTouristTask.OnBindTouristLoginListener() {
                                @Override
                                public void onResult(UToken accountInfo) {
                                    PeldaDexSDK.getInstance().onTouristBindResult(accountInfo);
                                }
                            });
                            Log.e("PeldaDexSDK", "游客绑定获取信息失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * 用户登出
     */
    public void logout() {
        // Logout happens only if the user plugin supports it. A channel without logout support
        // does nothing, and no callback is sent.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("logout")) {
                    PeldaDexUser.getInstance().logout();
                }
            }
        });
    }

    /**
     * 切换登录
     */
    public void switchAccount() {
        // Account switching is always delegated; the outcome comes back through onSwitchAccount
        // and onAuthResult in the listener.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexUser.getInstance().switchLogin();
            }
        });
    }

    /**
     * Unlike login, there is no null check on activity here. When the channel does not support
     * loginCustom, the type is ignored and a plain login runs instead.
     */
    public void loginCustom(final Activity activity, final String type){
        MiStatUtils.getInstance().changeTrackId();
        //渠道登录分叉
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_channel_login");

        PeldaDexSDK.getInstance().setContext(activity);
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if(PeldaDexUser.getInstance().isSupport("loginCustom")){
                    PeldaDexUser.getInstance().loginCustom(type);
                } else {
                    PeldaDexUser.getInstance().login();
                }
            }
        });
    }

    /**
     * Signs in with game-supplied user data. Offline, it reports code 5 like login, but it records
     * no track id or fork event.
     */
    public void signInUser(final Activity context, final UserExtraData userExtraData, final boolean isTourist){
        PeldaDexSDK.getInstance().setContext(context);
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexUser.getInstance().signInUser(userExtraData, isTourist);
            }
        });
    }

    /**
     * Opens the channel's user center only when the plugin supports it; otherwise the call does
     * nothing.
     */
    public void openUserCenter(){
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(PeldaDexUser.getInstance().isSupport("openUserCenter")){
                    PeldaDexUser.getInstance().openUserCenter();
                }
            }
        });
    }

    /**
     * Same support gating as openUserCenter, for the account center.
     */
    public void showAccountCenter(){
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(PeldaDexUser.getInstance().isSupport("showAccountCenter")){
                    PeldaDexUser.getInstance().showAccountCenter();
                }
            }
        });
    }

    /**
     * Always posted to the main thread; whether the channel uses the data is up to PeldaDexUser.
     */
    public void submitExtraData(final UserExtraData data) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexUser.getInstance().submitExtraData(data);
            }
        });
    }

    /**
     * If the channel handles exit, it is expected to report back by its own route and the callback
     * is not called here. Otherwise onGameExit is called right away, and a null callback is
     * allowed and skipped.
     */
    public void exitSDK(final PeldaDexExitListener callback) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("exit")) {
                    PeldaDexUser.getInstance().exit();
                } else {
                    if (callback != null) {
                        callback.onGameExit();
                    }
                }
            }
        });
    }

    /**
     * 分享
     *
     * @param params 分享参数
     */
    public void share(Activity activity, final ShareParams params) {
        // An unsupported channel reports code 24 through onShareResult, which the listener
        // forwards to the game without moving threads.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("share")) {
                    PeldaDexShare.getInstance().share(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "share failed because the channel jar is not support share");
                }
            }
        });
    }

    /**
     * 分享链接
     */
    public void shareLink(Activity activity, final ShareParams params) {
        // Same gating and code 24 fallback as share, for link sharing.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("shareLink")) {
                    PeldaDexShare.getInstance().shareLink(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "shareLink failed because the channel jar is not support shareLink");
                }
            }
        });
    }

    /**
     * 分享图片
     */
    public void sharePhoto(Activity activity, final ShareParams params) {
        // Same gating and code 24 fallback as share, for photo sharing.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("sharePhoto")) {
                    PeldaDexShare.getInstance().sharePhoto(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "SharePhoto failed because the channel jar is not support sharePhoto");
                }
            }
        });
    }

    /**
     * 向服务器请求获取充值信息
     */
    public void fetchProducts(final Activity context, final List<String> products) {
        // Requests product info for the given ids. The network check runs before setContext, so
        // offline calls return silently with no product callback and leave the stored context
        // unchanged.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            return;
        }
        PeldaDexSDK.getInstance().setContext(context);
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexPay.getInstance().fetchProducts(products);
            }
        });
    }

    /**
     * 打开自定义相关页面
     */
    public void openPrivacy(final Activity context, final int privacyType, final boolean cancelable) {
        // Shows the page of the given privacy type; the result comes back through
        // onPrivacyCallback on the main thread.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().showPrivacy(context, privacyType, cancelable);
            }
        });
    }

    /**
     * 打开游戏内充值界面
     */
    public void openGameAccountRecharge(Activity context, String partyName, String roleName, String grade, String roleId, String server){
        // Three preconditions are checked in order, each with a toast and an early return: a
        // UToken exists, an SDK user id exists (a tourist has none), and a recharge URL is
        // configured. Only then is CommonWebActivity opened with that URL and the cookie map.
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "please login first", Toast.LENGTH_SHORT).show();
            return;
        } else if (PeldaDexSDK.getInstance().getSDKUserID() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "tourist can not pay,please login first", Toast.LENGTH_SHORT).show();
            return;
        }

        if (PeldaDexSDK.getInstance().getPeldaDexRechargeURL() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "no recharge url can be used in settings,please check your properties", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent intent = new Intent(context, CommonWebActivity.class);

            intent.putExtra("url", PeldaDexSDK.getInstance().getPeldaDexRechargeURL());
            HashMap<String, String> cookieMap = generateCookie(partyName, roleName, grade, roleId, server);
            // A null map means generateCookie already showed its own toast, so this method returns
            // without opening the page.
            if (cookieMap == null){
                return;
            }
            intent.putExtra("cookie", cookieMap);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads another SDK's config map and stored userId and token by reflection, with classes
     * loaded by name. It builds two JSON objects and returns them Base64-encoded under the keys
     * wps and kps. Any reflection failure or missing value shows a toast and returns null.
     */
    private HashMap<String, String> generateCookie(String partyName, String roleName, String grade, String roleId, String server) throws JSONException{
        Map<String, String> config = null;
        String userId = null;
        String token = null;
        try {
            Class<?> clz = Class.forName("com.xiaomi.mgp.sdk.MiGameSdk");
            Method getSdkConfigurations = clz.getMethod("getSdkConfigurations");
            // setAccessible is called on each method and field obtained, so reflective access is
            // allowed before the invoke or get calls below.
            getSdkConfigurations.setAccessible(true);
            Method getInstance = clz.getMethod("getInstance");
            getInstance.setAccessible(true);
            Object sdkConfigurations = getSdkConfigurations.invoke(getInstance.invoke(null));
            Field field = Class.forName("com.xiaomi.mgp.sdk.SDKConfigurations").getDeclaredField("configMap");
            field.setAccessible(true);
            // The configMap field is read through an unchecked cast; its values are later looked
            // up with the keys appid, appkey and SERVER_PUBLIC_KEY.
            config = (Map<String, String>) field.get(sdkConfigurations);
            Class<?> preferencesClass = Class.forName("com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil");
            Method getPreferences = preferencesClass.getMethod("getInstance");
            getPreferences.setAccessible(true);
            Object preferences = getPreferences.invoke(null);
            Method getString = preferencesClass.getMethod("getString", new Class[]{String.class});
            Method getLong = preferencesClass.getMethod("getLong", new Class[]{String.class,long.class});
            getString.setAccessible(true);
            // getLong is called with 0 as its default, and the Long is concatenated into a String,
            // so a stored 0 becomes "0".
            userId = "" + (Long)getLong.invoke(preferences, "userId", 0L);
            token = (String)getString.invoke(preferences, "token");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(
                    PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_error"), Toast.LENGTH_SHORT).show();

            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Toast.makeText(
                    PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();

            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Toast.makeText(
                    PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();

            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Toast.makeText(
                    PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();

            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Toast.makeText(
                    PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();

            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(
                    PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                    PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道异常，请确认当前渠道"), Toast.LENGTH_SHORT).show();

            return null;
        }

        // Any missing config map, user id or token shows the compatibility toast, so no cookie is
        // built from partial data.
        if (config == null || userId == null || token == null) {
            Toast.makeText(
                    PeldaDexSDK.getInstance().getContext(),
                    ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "官网渠道不兼容，需要升级兼容"), Toast.LENGTH_SHORT).show();

            return null;
        }

        JSONObject appInfo = new JSONObject();

        // Keys prefixed osdk take the values read by reflection, and keys prefixed u8 take this
        // SDK's own values.
        appInfo.put("osdkAppid", config.get("appid"));
        appInfo.put("osdkKey", config.get("appkey"));
        appInfo.put("osdkUid", userId);
        appInfo.put("osdkToken", token);
        // getUToken is not null here, because openGameAccountRecharge checked it before calling.
        appInfo.put("u8UserID", PeldaDexSDK.getInstance().getUToken().getUserID());
        appInfo.put("u8Appname", PeldaDexSDK.getInstance().getAppName());
        appInfo.put("u8Appid", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
        appInfo.put("u8Key", PeldaDexSDK.getInstance().getAppKey());
        appInfo.put("u8channelId", PeldaDexSDK.getInstance().getCurrChannel());

        // The parameter names do not match the JSON keys: partyName goes to areaName, server to
        // serverID, and grade to serverName.
        appInfo.put("areaName", partyName);
        appInfo.put("roleId", roleId);
        appInfo.put("roleName", roleName);
        appInfo.put("serverID", server);
        appInfo.put("serverName", grade);

        JSONObject kpsInfo = new JSONObject();

        // kps carries the two public keys, this SDK's app public key and the other SDK's
        // SERVER_PUBLIC_KEY.
        kpsInfo.put("u8pubKey", PeldaDexSDK.getInstance().getAppPubkey());

        kpsInfo.put("osdkPubKey", config.get("SERVER_PUBLIC_KEY"));

        HashMap<String, String> cookieMap = new HashMap<String, String>();
        // Each JSON object is turned into bytes with the platform default charset and then
        // Base64-encoded for the web page's cookie.
        cookieMap.put("wps", Base64.encode(appInfo.toString().getBytes()));
        cookieMap.put("kps", Base64.encode(kpsInfo.toString().getBytes()));
        return cookieMap;
    }

    /**
     * 客服
     */
    public void openCustomerService(Activity activity, String partyName, String roleName, String grade, String roleId){
        // Runs on the caller's thread, not posted. Any null argument becomes "unknown", and the
        // parameters map onto the keys appname, rolename, service and viplevel, with grade going
        // to service and roleId to viplevel.
        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("appid", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
        extraData.put("appname", partyName == null ? "unknown": partyName);
        extraData.put("rolename", roleName == null ? "unknown": roleName);
        extraData.put("service", grade == null ? "unknown": grade);
        extraData.put("viplevel", roleId == null ? "unknown": roleId);
        Log.d("PeldaDexSDK", "【联系客服】录入信息-->" + extraData);
        UserDataManager.getInstance().startCustomerService(activity, extraData);
    }

    /**
     * 打开FAQ
     */
    public void openFAQ(final Activity context){
        // Help, feedback, contact and privacy-detail pages are all posted to the main thread and
        // handled by PeldaDexPrivacy with the given activity.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexPrivacy.getInstance().openFAQ(context);
            }
        });
    }

    public void openFeedback(final Activity context){
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexPrivacy.getInstance().openFeedback(context);
            }
        });
    }

    public void openContactUs(final Activity context){
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexPrivacy.getInstance().openContactUs(context);
            }
        });
    }

    public void openPrivacyDetails(final Activity context){
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexPrivacy.getInstance().openPrivacyDetails(context);
            }
        });
    }

    /**
     * A new track id and the pay fork event are recorded before the network check. When offline it
     * returns silently, with no pay callback, though the context has already been updated.
     */
    public void pay(final Activity activity, final PayParams data) {
        MiStatUtils.getInstance().changeTrackId();
        //u8充值分叉
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_pay");

        PeldaDexSDK.getInstance().setContext(activity);
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PeldaDexPay.getInstance().pay(data);
            }
        });
    }

    /**
     * Same flow as pay. When the channel does not support payCustom, the type is ignored and a
     * plain pay runs with the same params.
     */
    public void payCustom(final Activity activity, final PayParams data, final String type) {
        MiStatUtils.getInstance().changeTrackId();
        //u8充值分叉
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_pay");

        PeldaDexSDK.getInstance().setContext(activity);
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (PeldaDexPay.getInstance().isSupport("payCustom")) {
                    PeldaDexPay.getInstance().payCustom(data, type);
                } else {
                    PeldaDexPay.getInstance().pay(data);
                }
            }
        });
    }

    /**
     * Stores the activity as context and asks the user plugin for products, with no network check.
     */
    public void queryProducts(final Activity activity){
        PeldaDexSDK.getInstance().setContext(activity);
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().queryProducts();
            }
        });
    }

    /**
     * 在后台线程上报角色信息
     */
    public void submitGameRoleProfile(final String roleId, final String roleName, final String serverId, final String serverName,
                                      final String roleLevel) {
        // Uses the context PeldaDexSDK already stores, not a passed-in activity. When offline, it
        // logs and returns; otherwise each call starts its own thread, so the network submission
        // never blocks the caller.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(PeldaDexSDK.getInstance().getContext())) {
            Log.e("PeldaDexSDK", "addServerDistrictRole network is not available");
            return;
        }
        Log.d("PeldaDexSDK", "start submitGameRoleProfile");
        new Thread(new Runnable() {
            public void run() {
                //创角、升级上报数据接口
                PeldaDexProxy.submitGameRoleProfile(roleId, roleName, serverId, serverName, roleLevel);
            }
        }).start();
    }

    /**
     * params must not be null, since params.toString runs first. The map is wrapped in a
     * JSONObject and sent as a custom report under eventId.
     */
    public void reportEvent(String eventId, HashMap<String, String> params){
        Log.e("PeldaDexSDK","reportEvent params-->" + params.toString());
        JSONObject obj = new JSONObject(params);
        Log.e("PeldaDexSDK","reportEvent obj-->" + obj.toString());
        PeldaDexPoints.getInstance().reportCustom(eventId, obj);
    }

}
