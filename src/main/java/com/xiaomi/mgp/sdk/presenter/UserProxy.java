/*
 * Coordinates user login for the SDK: it initializes every user plugin, routes each login attempt
 * either through a stored-session auto login or through a channel plugin plus a server check, and
 * funnels every outcome into deliverUserResult. Non-success codes are reported immediately, while
 * success codes (51001) pass through a main-thread Handler that shows a loading fragment and
 * reports the result about 2.25 seconds later. The Handler and the loading fragment are state
 * shared by all paths. init must run before any result is delivered, because myHandler is only
 * created there. A user switch can cancel a pending result and return to the login page.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.fragment.UserLoadingFragment;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户模块的proxy类
 * 包括两部分：自动登录和渠道用户登录，登录结果经由加载界面展示
 */
public class UserProxy {
    /**
     * Lazily created singleton; every caller shares the one handler and loading fragment it holds.
     */
    private static UserProxy mInstance;

    /**
     * Handler message codes: WAIT queues a result for the loading page, FINAL reports it after the
     * delay, and CHANGE abandons it for the login page.
     */
    private static final int MSG_WAIT_RESULT = 10010;
    private static final int MSG_CHANGE_RESULT = 10020;
    private static final int MSG_FINAL_RESULT = 10030;

    /**
     * Assigned asynchronously inside init; every queued result and user-switch message is posted
     * through it.
     */
    private MyHandler myHandler;
    /**
     * Created on first showLoading and then reused for every later login, so a refresh or dismiss
     * always targets the same fragment instance.
     */
    private UserLoadingFragment mLoadingFragment;

    public static UserProxy getInstance() {
        // Double-checked locking: the lock is only taken while the instance is still null, and the
        // second check stops two threads that both passed the first check from each creating one.
        if(mInstance == null) {
            synchronized (UserProxy.class) {
                if(mInstance == null) {
                    mInstance = new UserProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化用户模块
     */
    public void init() {
        // Each registered user plugin is initialized with the SDK context and configuration before
        // any login, link or result call reaches it.
        SDKConfigurations sdkConfigurations = MiGameSdk.getInstance().getSdkConfigurations();
        Map<Integer, IUser> loginPluginMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        for (Map.Entry<Integer,IUser> entry : loginPluginMap.entrySet()) {
            entry.getValue().init(MiGameSdk.getInstance().getContext(), sdkConfigurations);
            Log.d("MiGameSDK", "UserProxy call initLoginUsers --->" + entry.getValue());
        }
        // Handler's no-arg constructor binds to the Looper of the thread that runs it, so it is
        // built inside the runnable handed to runOnMainThread rather than on the calling thread.
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                myHandler = new MyHandler();
            }
        });
    }

    /**
     * 将ActivityForResult的结果分发给所有用户插件
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "UserProxy onActivityResult -->" + requestCode);
        // No filtering by request code happens here, so every plugin receives every activity
        // result and must ignore codes it did not start.
        Map<Integer, IUser> loginPluginMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        for (Map.Entry<Integer,IUser> entry : loginPluginMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 开发者进行用户绑定
     * @param activity
     * @param requestCode
     */
    public void linkUser(Activity activity, int requestCode, Bundle bundle) {
        // Linking needs a stored login: with no saved "isLogin" flag or no saved channel (default
        // -1), it only logs and returns.
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if ((!isLogin) || (channelId == -1)) {
            Log.e("MiGameSDK", "sdk user is not login,can not deal with link user command");
            return;
        }
        // The SDK is notified before the acquire view opens. requestCode is passed both as an
        // extra and as the activity request code, so it comes back through onActivityResult.
        MiGameSdk.getInstance().onVisitorAcquireUserStart(activity);
        Intent intent = new Intent(activity, UserActivity.class);
        intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_ACQUIRE_VIEW);
        intent.putExtra("acquire_code", requestCode);
        intent.putExtra("extra_data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 登陆方法
     * @param activity
     */
    public void login(Activity activity) {
        //自动登录
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        // Only the flag decides the branch; if "isLogin" is true but no channel was saved,
        // autoLogin receives -1.
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (isLogin) {
            autoLogin(activity, channelId);
        } else {
            //唤起用户登录界面
            loginUser(activity);
        }
    }
    ///////////////////自动登录部分////////////////

    /**
     * 用户自动登录请求方法
     * @param activity
     * @param channelId
     */
    private void autoLogin(Activity activity, final int channelId) {

        //游客模式直接发送登录结果
        if (channelId == 100) {
            // The visitor channel (100) skips the server and is reported as success with subCode
            // 510014, so it takes the delayed loading-page path.
            MiGameUser userEntity = new MiGameUser(channelId, 1);
            deliverUserResult(51001, 510014, userEntity);
            return;
        }

        // The request reuses the stored userId (0 if absent) and token. A JSONException is only
        // printed, so the request is still sent with whatever fields were already added.
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        JSONObject param = new JSONObject();
        try {
            param.put("appid", appId);
            param.put("channelId", channelId);
            param.put("userId", userId);
            param.put("token", token);
            // The nonce is derived from the login URL path via StampUtils.
            param.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Server validation of the stored session; the subCode from the server reaches the caller
        // unchanged on both the success and the failure path.
        UserDataManager.getInstance().fetchLoginData(param, new LoginDataListener() {
            @Override
            public void onLoginDataSuccess(int subCode, JSONObject returnObj, String session) {
                // Identity fields come from the response, but the display name is read from local
                // preferences, because the response is not read for it.
                int appId = returnObj.optInt("appid");
                long userId = returnObj.optLong("userId");
                String token = returnObj.optString("token");
                String channelUserName = returnObj.optString("channelUsername");
                String userName = SharedPreferencesUtil.getInstance().getString("username");
                MiGameUser userEntity = new MiGameUser(appId, channelId, userId, userName, token, channelUserName);
                deliverUserResult(51001, subCode, userEntity);
            }

            @Override
            public void onLoginDataFailed(int subCode, String message) {
                Log.d("MiGameSDK", "UserProxy autoLogin() onLoginDataFailed -->" + subCode);
                Log.d("MiGameSDK", "UserProxy autoLogin() onLoginDataFailed -->" + message);
                // Only 510016 goes through the loading page although it is a failure. The message
                // is queued before the local user data is cleared.
                if (subCode != 510016) {
                    //除去该状态，都在自动登录时直接发送结果
                    MiGameUser userEntity = new MiGameUser(channelId, 0);
                    // Any failure other than 510016 bypasses the loading page, because
                    // deliverUserResult reports non-51001 codes immediately.
                    deliverUserResult(51002, subCode, userEntity);
                } else {
                    //中间结果发送
                    myHandler.sendMessage(myHandler.obtainMessage(MSG_WAIT_RESULT,
                            51002, subCode,
                            new MiGameUser(channelId, 0)));
                    //清空本地用户数据
                    UserDataManager.getInstance().clearUserData();
                }
            }
        });
    }

    /**
     * 用户操作请求
     * @param activity
     */
    public void loginUser(Activity activity) {
        // Opens the login selection view without a request code, so no result returns through
        // onActivityResult from here.
        Intent intent = new Intent(activity, UserActivity.class);
        intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_LOGIN_VIEW);
        activity.startActivity(intent);
    }

    /**
     * 登录接口回调
     */
    public interface OnUserLoginListener {

        /**
         * 成功回调
         * @param channelId
         */
        void onUserLoginSuccess(int channelId, int mainCode, int subCode, MiGameUser userEntity);

        /**
         * 用户取消回调
         * @param channelId
         * @param mainCode
         * @param subCode
         */
        void onUserLoginCancel(int channelId, int mainCode, int subCode);

        /**
         * 失败回调
         * @param channelId
         */
        void onUserLoginFailed(int channelId, int mainCode, int subCode);
    }

    ///////////////////用户登录部分/////////////////////


    /**
     * 在登录页上，由一次用户点击渠道操作对应的登录请求方法（登录，绑定，切换）
     * @param activity 传入activity对象
     * @param channelId  渠道id
     */
    public void loginChannelUser(Activity activity, final int channelId) {
        // The SDK starts the channel flow and calls back into this listener. Each of the three
        // outcomes ends in deliverUserResult, which decides whether the loading page is shown.
        MiGameSdk.getInstance().onLoginUserStart(activity, channelId, new OnUserLoginListener() {
            @Override
            public void onUserLoginSuccess(int channelId, int mainCode, int subCode, MiGameUser userEntity) {
                Log.d("MiGameSDK", "UserProxy onUserLoginSuccess-->" + userEntity.getUserId());
                // Success goes through deliverUserResult, so the loading page is shown and the
                // result is reported after the delay.
                deliverUserResult(mainCode, subCode, userEntity);
            }

            @Override
            public void onUserLoginCancel(int channelId, int mainCode, int subCode) {
                //取消操作，直接发送结果即可
                deliverUserResult(mainCode, subCode, new MiGameUser(channelId, 0));
            }

            @Override
            public void onUserLoginFailed(int channelId, int mainCode, int subCode) {
                //没有结果返回就是失败
                deliverUserResult(mainCode, subCode, new MiGameUser(channelId, 0));
            }
        });
    }

    /**
     * 回调结果处理
     * @param activity
     * @param channelId 渠道id
     */
    public void acquireChannelUser(Activity activity, final int channelId, final OnUserLoginListener loginListener) {

        Map<Integer, IUser> loginPluginMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        // For an unknown channel it returns without calling loginListener, so the caller receives
        // no callback at all.
        if (!loginPluginMap.containsKey(channelId)) {
            Log.e("MiGameSDK", "please check the channelId maybe not correct");
            return;
        }

        getChannelResult(activity, channelId, new OnLoginUserCallback() {
            @Override
            public void onLoginUserSuccess(int mainCode, int subCode, JSONObject jsonObject) {
                // Visitor login is accepted locally with a fixed entity and no server round trip.
                if (channelId == 100) {
                    MiGameUser visitorEntity = new MiGameUser(0, 100,
                            0L, "", "", "visitor");
                    loginListener.onUserLoginSuccess(channelId, 51001, subCode, visitorEntity);
                } else {
                    long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                    JSONObject param = new JSONObject();
                    try {
                        param.put("appid", appId);
                        param.put("channelId", channelId);
                        param.put("userName", "");
                        param.put("timestamp", StampUtils.timestamp());
                        param.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                        //部分渠道的扩展字段需使用
                        param.put("extension", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Server verification; its listener always turns the server answer into
                    // success 510014 or failure 510015.
                    fetchLoginData(channelId, param, loginListener);
                }
            }

            @Override
            public void onLoginUserCancel(int mainCode, int subCode) {
                // The plugin's mainCode is ignored: every cancel is reported as 51003 and every
                // failure as 51002, while the plugin's subCode is kept.
                loginListener.onUserLoginCancel(channelId, 51003, subCode);
            }

            @Override
            public void onLoginUserFailed(int mainCode, int subCode) {
                loginListener.onUserLoginFailed(channelId, 51002, subCode);
            }
        });
    }

    /**
     * 获取渠道各自登录的结果
     * @param activity
     * @param channelId
     * @param callback
     */
    public void getChannelResult(Activity activity, int channelId, OnLoginUserCallback callback) {
        Log.d("MiGameSDK", "UserProxy getChannelResult");
        Map<Integer, IUser> loginPluginMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        // Same unknown-channel guard as acquireChannelUser; on a miss, callback is never invoked.
        if (!loginPluginMap.containsKey(channelId)) {
            Log.e("MiGameSDK", "please check the channelId maybe not correct");
            return;
        }
        // The chosen plugin runs its own login UI and reports back through callback.
        loginPluginMap.get(channelId).login(activity, callback);
    }

    /**
     * 打开用户中心
     * @param activity
     */
    public void openUserCenter(Activity activity) {
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // The user center is refused, with only a log line, unless a login and a channel id are
        // stored.
        if ((!isLogin) || (channelId == -1)) {
            Log.d("MiGameSDK", "please login user first");
            return;
        }
        ArrayList<CenterModel> centerList = new ArrayList<>();
        for (Integer centerId : MiGameSdk.getInstance().getPluginParams().getCenterPlugins()) {
            //7002项仅在渠道13下显示
            if (centerId.intValue() == 7002 && channelId != 13) {
                continue;
            }
            // The center list keeps the order of the plugin collection, minus any filtered ids.
            centerList.add(new CenterModel(centerId.intValue()));
        }
        Bundle bundle = new Bundle();
        // The list travels as a Serializable inside a nested Bundle under "EXTRA_DATA", so the
        // center activity must unwrap both levels.
        bundle.putSerializable("data", centerList);
        Intent intent = new Intent(activity, UserCenterActivity.class);
        intent.putExtra("EXTRA_DATA", bundle);
        activity.startActivity(intent);
    }

    /**
     * 与服务器交互，获取用户信息
     * @param channelId
     * @param param
     * @param loginListener
     */
    public void fetchLoginData(final int channelId, JSONObject param, final OnUserLoginListener loginListener) {
        // A null param returns without calling the listener.
        if (param == null) {
            return;
        }
        // The return value of encStr is not used here; param goes on to the request after the
        // call.
        SignUtils.encStr(param);//加签后再进行的数据传输
        UserDataManager.getInstance().fetchLoginData(param, new LoginDataListener() {
            @Override
            public void onLoginDataSuccess(int result, JSONObject returnObj, String session) {
                // appid is read as an int from the response even though the request sent it as a
                // long.
                int appId = returnObj.optInt("appid");
                long userId = returnObj.optLong("userId");
                String token = returnObj.optString("token");//这个是用户账号token，非渠道票据
                String channelUsername = returnObj.optString("channelUsername");
                String userName = SharedPreferencesUtil.getInstance().getString("username");
                MiGameUser userEntity = new MiGameUser(appId, channelId, userId, userName, token, channelUsername);
                // Success always reports 510014, whatever result code the server returned.
                loginListener.onUserLoginSuccess(channelId, 51001, 510014, userEntity);
            }

            @Override
            public void onLoginDataFailed(int result, String message) {
                //登录失败包括切换失败
                loginListener.onUserLoginFailed(channelId, 51002, 510015);
            }
        });
    }

    /**
     * 用户切换账号结果处理
     */
    public void deliverUserChangeMessager() {
        //清除待发送的登录结果，跳转回登录页
        myHandler.removeMessages(MSG_WAIT_RESULT);
        // Removing both queued WAIT and delayed FINAL messages cancels a pending result. For
        // example, a success queued at 0 s whose FINAL is due at 2.25 s is never reported if this
        // runs at 1 s.
        myHandler.removeMessages(MSG_FINAL_RESULT);
        myHandler.sendMessage(myHandler.obtainMessage(MSG_CHANGE_RESULT));
    }

    /**
     * 登录回调后结果发送处理
     * @param mainCode
     * @param subCode
     * @param userEntity
     */
    public void deliverUserResult(int mainCode, int subCode, MiGameUser userEntity) {
        // Only 51001 goes through the handler and the loading page. Failures and cancels reach
        // onLoginAuthFinished at once on the calling thread.
        if (mainCode != 51001) {
            //失败直接从次级回调中发送
            MiGameSdk.getInstance().onLoginAuthFinished(mainCode, subCode, userEntity);
        } else {
            //主级回调层级发送，由加载页面透出结果
            myHandler.sendMessage(myHandler.obtainMessage(MSG_WAIT_RESULT, mainCode, subCode, userEntity));
        }
    }

    /**
     * 显示user包下的加载页面
     */
    private void showLoading() {
        // Created once and marked non-cancelable so the user cannot dismiss it before the final
        // result arrives.
        if (mLoadingFragment == null) {
            mLoadingFragment = new UserLoadingFragment();
            mLoadingFragment.setCancelable(false);
        }
        // The SDK context is used as an Activity for its FragmentManager. The fragment is added
        // without a container, so it appears as a dialog-style fragment tagged "mi_loading".
        FragmentTransaction transaction = MiGameSdk.getInstance().getContext().getFragmentManager().beginTransaction();
        transaction.add(mLoadingFragment, "mi_loading");
        transaction.commitAllowingStateLoss();//允许状态丢失，容错率较高
    }

    /**
     * 宿主用户线程发布通道
     */
    class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // The message being dispatched has already left the queue, so hasMessages below sees
            // only other pending WAIT messages.
            switch (msg.what) {
                case MSG_WAIT_RESULT:
                    // When several WAIT messages are queued, each earlier one is dropped and only
                    // the last is shown. The FINAL message then follows 2250 ms later with the
                    // same codes and user.
                    if (!myHandler.hasMessages(MSG_WAIT_RESULT)){
                        showLoading();
                        //延时发送最终结果，留出加载界面的展示时间
                        myHandler.sendMessageDelayed(myHandler.obtainMessage(
                                MSG_FINAL_RESULT, msg.arg1, msg.arg2, msg.obj), 2250L);
                    } else {
                        //已有登录结果在处理中
                        Log.e("MiGameSDK", "Login message is processing please wait for result");
                    }
                    break;
                case MSG_CHANGE_RESULT:
                    //界面层面直接跳转回登录页
                    if (mLoadingFragment!=null) {
                        mLoadingFragment.dismiss();
                    }
                    // The SDK context is passed straight to loginUser, which requires an Activity,
                    // to reopen the login page.
                    loginUser(MiGameSdk.getInstance().getContext());
                    break;
                case MSG_FINAL_RESULT:
                    //arg1 mainCode，arg2 subCode
                    MiGameUser userEntity = (MiGameUser) msg.obj;
                    // The result is reported before the loading fragment is updated, so the caller
                    // learns the outcome even if no fragment exists.
                    MiGameSdk.getInstance().onLoginAuthFinished(msg.arg1, msg.arg2, (MiGameUser) msg.obj);
                    int subCode = msg.arg2;
                    if (mLoadingFragment!=null) {
                        // Channel 100 is the fallback when the message carries no user; otherwise
                        // the user's own channel is shown together with the subCode.
                        int channelId = 100;
                        if (userEntity == null) {
                            mLoadingFragment.refreshLoadingContent(channelId, subCode);
                        } else {
                            channelId = userEntity.getChannelId();
                            mLoadingFragment.refreshLoadingContent(channelId, subCode);
                        }
                    }
                    break;
            }
        }
    }

}
