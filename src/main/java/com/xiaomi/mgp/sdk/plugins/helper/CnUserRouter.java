/*
 * Routes the domestic login flow. The singleton subscribes to the SDK's login listeners on
 * construction and pre-registers visitor channel 100. A finished login is filtered by result code
 * and supported channel. Visitors then go through visitor registration and the anti-addiction
 * check. Other users are cached, and login is reported only after real-name verification.
 * Acquiring a user to link a visitor pauses the protection timer at the start, and each finish
 * branch shown resumes it. Center-module clicks open linking or real-name management, and
 * onDestory stops the timer.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 国内登录路由器
 */
public class CnUserRouter implements IUserListener {

    /**
     * Not volatile. Every read and write of it in getInstance happens under the class lock.
     */
    private static CnUserRouter mInstance;

    //存储支持的渠道
    private List<Integer> supportChannel;

    private CnUserRouter() {
        supportChannel = new CopyOnWriteArrayList<>();
        //默认支持游客登录
        supportChannel.add(100);

        MiGameSdk.getInstance().getLoginListeners().add(this);
    }

    public static CnUserRouter getInstance() {
        // The whole method runs under the class lock, so the null check and creation cannot
        // interleave between threads.
        synchronized (CnUserRouter.class) {
            if (mInstance == null) {
                synchronized (CnUserRouter.class) {
                    if (mInstance == null) {
                        mInstance = new CnUserRouter();
                    }
                }
            }
            return mInstance;
        }
    }

    /**
     * 设置支持的渠道
     */
    public void setupRouter(int channelId) {
        // A repeated id is ignored, so each channel appears once.
        if (!supportChannel.contains(channelId)) {
            supportChannel.add(channelId);
        }
    }

    /**
     * 国内网关通知单例进行登录
     */
    @Override
    public void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener usrLoginListener) {
        Log.e("MiGameSDK", " CnUserRouter onLoginUserStart");
        UserProxy.getInstance().acquireChannelUser(activity, channelId, usrLoginListener);
    }

    /**
     * 登录结果回调接口
     */
    @Override
    public void onLoginUserFinished(int resultCode, int error, MiGameUser miGameUser) {
        // Any code other than 51001 is reported to the CP as 51002 with no user.
        if (resultCode != 51001) {
            MiGameSdk.getInstance().onLoginCompleted(51002, null);
            return;
        }
        // A channel other than 100 that was never passed to setupRouter is rejected. For example,
        // a channel 5 login without setupRouter(5) yields 51002.
        if (!supportChannel.contains(miGameUser.getChannelId())) {//未包含
            Log.e("MiGameSDK", "CnUserRouter onLoginFinished the channelId is not included");
            MiGameSdk.getInstance().onLoginCompleted(51002, null);
            return;
        }

        if (miGameUser.getChannelId() == 100) {//游客渠道
            int loginChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
            // True when the cached session was also a visitor session.
            boolean isSameAsGuestChannel = loginChannelId == 100;
            MiGameSdk.getInstance().onGenerateVisitorCompleted(isSameAsGuestChannel, new OnVisitorRegisterCallback() {
                @Override
                public void OnVisitorRegisterFinished(boolean success, String visitorKey) {
                    // On failure this only logs, and the CP gets no login result from this class.
                    if (!success) {
                        Log.e("MiGameSDK", "未检测到访客数据，此次登录无效");
                        return;
                    }
                    //防沉迷
                    checkVisitor(MiGameSdk.getInstance().getContext(), visitorKey);
                }
            });
            return;
        }

        //缓存非游客用户数据
        UserDataManager.getInstance().updateUserData(miGameUser.getChannelId(), miGameUser.getUserId(), miGameUser.getToken(), miGameUser.getUserName(), miGameUser.getChannelName(), "");

        // Check type 1 is used for login, where the purchase router uses 2.
        RealnameProxy.getInstance().checkRealname(MiGameSdk.getInstance().getContext(), 1, miGameUser, new OnRealnameCallback() {
            @Override
            public void onRealnameSuccess() {
                MiGameSdk.getInstance().onLoginCompleted(51001, miGameUser);

                // The anti-addiction timer starts only after the CP has been told about the
                // successful login.
                ProtectionManager.getInstance().invokeTimer();
            }


            @Override
            public void onRealnameFailed() {
                MiGameSdk.getInstance().onLoginCompleted(51002, null);
            }
        });

    }

    /**
     * 开始获取用户时暂停防沉迷计时
     */
    @Override
    public void onAcquireUserStart(Activity activity) {
        Log.e("MiGameSDK", " CnUserRouter onAcquireUserStart");
        // Pauses the timer while a user is being acquired. The finish handler resumes it.
        ProtectionManager.getInstance().stopTimer();
    }


    @Override
    public void onAcquireUserFinished(int resultCode, int error, final MiGameUser miGameUser) {
        // Only 50001 counts as success. Failure reports 50002 with no user and resumes the paused
        // timer.
        if (resultCode != 50001) {
            MiGameSdk.getInstance().onLinkVisitorCompleted(50002, null, null);

            ProtectionManager.getInstance().invokeTimer();
            return;
        }

        // The CP's callback decides the outcome. Success caches the linked user together with the
        // cpUserId the CP returns.
        MiGameSdk.getInstance().onLinkVisitorCompleted(50001, miGameUser, new OnVisitorLinkCallback() {
            @Override
            public void onVisitorLinkFinished(boolean result, String cpUserId) {
                Log.e("MiGameSDK", "onLinkVisitorCompleted callback result-->" + (result ? "成功" : "失败"));
                Log.e("MiGameSDK", "onLinkVisitorCompleted callback cpUserId-->" + cpUserId);

                // A failed link keeps the previous cached session and only resumes the timer.
                if (!result) {
                    String bindFailed = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed");
                    Toast.makeText(MiGameSdk.getInstance().getContext(), bindFailed, Toast.LENGTH_SHORT).show();

                    ProtectionManager.getInstance().invokeTimer();

                    return;
                }

                String bindSuccess = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_success");
                Toast.makeText(MiGameSdk.getInstance().getContext(), bindSuccess, Toast.LENGTH_SHORT).show();
                //缓存非游客用户数据
                UserDataManager.getInstance().updateUserData(miGameUser.getChannelId(), miGameUser.getUserId(), miGameUser.getToken(), miGameUser.getUserName(), miGameUser.getChannelName(), cpUserId);

                ProtectionManager.getInstance().invokeTimer();
            }
        });
    }

    /**
     * 用户中心模块点击事件回调
     */
    @Override
    public void onCenterModuleClicked(Activity activity, int moduleId) {
        Log.d("MiGameSDK", "CnUserRouter onCenterModuleClicked");

        switch (moduleId) {
            case 7001://绑定用户

                // Starts linking with code 51804 and no arguments, unlike the visitor paths, which
                // pass a Bundle with the visitor id.
                UserProxy.getInstance().linkUser(activity, 51804, null);

                break;
            // Module ids other than 7001 and 7003 are ignored.
            case 7003://实名认证
                RealnameProxy.getInstance().openRealnameManagement(activity, 8400);
                break;
        }
    }

    /**
     * mgsdk onDestory调用
     */
    @Override
    public void onDestory() {
        Log.e("MiGameSDK", "CnUserRouter call onDestory");

        // The timer is stopped before ProtectionManager is torn down.
        ProtectionManager.getInstance().stopTimer();
        ProtectionManager.getInstance().onDestory();

    }

    /***=====防沉迷positive api===*/

    private void checkVisitor(final Activity hostActivity, final String visitorId) {
        //提示是否绑定
        final String savedVisitors = SharedPreferencesUtil.getInstance().getString("cpUserId");
        // Play time is stored under the visitor id itself as the key, with 0 when none was
        // recorded.
        final int localVisitorTimer = SharedPreferencesUtil.getInstance().getInt(visitorId, 0);

        // A visitor is blocked only when all three conditions hold. For example, with stored "v1",
        // visitor "v1" and 75, the visitor is blocked; visitor "v2" takes the normal path.
        if (!TextUtils.isEmpty(savedVisitors)
                && visitorId.equals(savedVisitors)
                && localVisitorTimer >= 60) {

            Log.d("MigameSDK", "此游客用户防沉迷时间已用光,无法进入游戏啦");

            ActionTransfor.post_action_request(hostActivity, ViewsClassKey.KEY_PROTECTION_VISITOR, ProtectionActivity.class, new DataAction(), new ActionTransforCallback() {
                @Override
                public void onAction(Activity activity, DataAction action) {
                    if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                        Bundle args = new Bundle();
                        // savedVisitors equals visitorId in this branch, so the link targets the
                        // same visitor.
                        args.putString("visitorId", savedVisitors);
                        args.putBoolean("isVisitor", true);
                        UserProxy.getInstance().linkUser(activity, 51804, args);
                    } else {
                        Log.d("MigameSDK", "访客选择退出（防沉迷）");
                        activity.finish();
                        hostActivity.finish();
                        System.exit(0);
                    }
                }
            });

        } else {
            Log.d("MigameSDK", "此游客可以正常进入游戏,开启风险提示");

            // Caches a visitor session: channel 100, user id 0, no token or names, and the visitor
            // id as cpUserId.
            UserDataManager.getInstance().updateUserData(100, 0L, null, null, null, visitorId);

            ActionTransfor.post_action_request(hostActivity, ViewsClassKey.KEY_USER_VISITOR_VIEW, UserActivity.class, new DataAction(), new ActionTransforCallback() {
                @Override
                public void onAction(Activity activity, DataAction action) {
                    if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                        Bundle args = new Bundle();
                        args.putString("visitorId", visitorId);
                        args.putBoolean("isVisitor", true);
                        UserProxy.getInstance().linkUser(activity, 51804, args);
                    } else {
                        Log.d("MigameSDK", "访客选择忽略（风险提示）");

                        // Ignoring the prompt resumes the anti-addiction timer. Choosing to link
                        // starts linkUser instead.
                        ProtectionManager.getInstance().invokeTimer();
                    }
                }
            });
        }

    }
}
