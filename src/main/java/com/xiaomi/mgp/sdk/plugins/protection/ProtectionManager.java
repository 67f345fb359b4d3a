/*
 * Runs the anti-addiction flow for a logged-in user. invokeTimer starts a once-a-minute task on a
 * java.util.Timer. For channel 100 the task adds a minute to a visitor play time kept in shared
 * preferences; for other channels it posts mRunnable to a HandlerThread, which reports the minute
 * to the server and passes the reply to refreshProtectionInfo. That method reads the reply's
 * fatigue remind status and opens a ProtectionActivity page through ActionTransfor: a warning for
 * statuses 2 and 4, and a page that ends the app for 3 and 5. The payment checks open the same
 * page, and stopTimer cancels the one shared Timer.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.model.TimeLimitsModel;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single lazily created instance whose constructor starts a background thread and a Timer that
 * last as long as the instance does.
 */
public class ProtectionManager {

    private static ProtectionManager mInstance;
    /**
     * Visitor play-time limit in minutes, since each tick adds UPDATE_INTERVAL_MIN (1); the
     * visitor page first opens on the tick where the stored sum reaches 60.
     */
    public static final int VISITOR_TIME = 60;
    private static final int UPDATE_INTERVAL_MIN = 1;
    /**
     * 1 * 60 * 1000 = 60000 ms, the period of both scheduled tasks in invokeTimer.
     */
    private static final int UPDATE_INTERVAL_MSEC = UPDATE_INTERVAL_MIN * 60 * 1000;
    /**
     * Bound to mHandlerThread's looper, so mRunnable and its HTTP call run on that thread instead
     * of the Timer thread.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Becomes null after stopTimer and stays null until invokeTimer creates a new one.
     */
    private Timer mTimer;

    public static ProtectionManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (ProtectionManager.class) {
                if (mInstance == null) {
                    mInstance = new ProtectionManager();
                }
            }
        }
        return mInstance;
    }

    private ProtectionManager() {
        mHandlerThread = new HandlerThread("guardThread");
        // The thread must be started before getLooper, which waits for the started thread's
        // looper; on a thread that is not alive it returns null.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mTimer = new Timer();
    }

    /**
     * 每一分钟通知一次防沉迷服务器游戏状态
     */
    public void invokeTimer() {
        // Both values come from shared preferences; the defaults false and -1 make a missing entry
        // count as not logged in.
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin",false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId",-1);
        // Either check failing returns before stopTimer, so a timer already running is left as it
        // is.
        if(!isLogin || channelId == -1){
            Log.e("MiGameSDK","sdk user is not login,can not deal with link user command");
            return;
        }

        // A timer that runs already (a login after another) is stopped first, so only one task
        // runs. stopTimer cancels the Timer and sets it to null. A cancelled java.util.Timer throws
        // on schedule, so a fresh one is needed before scheduling again.
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.purge();

        /*防沉迷*/
        if (channelId == 100) {
            // Channel 100 is the visitor path: time is counted locally by refreshVisitorTime and
            // nothing is reported to the server. The first run comes after 1 s, then one every 60
            // s.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("MiGameSDK", "ProtectionManager \u66f4\u65b0\u6e38\u5ba2\u4fe1\u606f-->" + Thread.currentThread());
                    // Runs on the Timer thread, not on mHandlerThread, so the preference update
                    // and any page request start from there.
                    refreshVisitorTime(UPDATE_INTERVAL_MIN);
                }
            }, 1000, UPDATE_INTERVAL_MSEC);
        } else {
            // Other channels report to the server; the task only posts mRunnable to the guard
            // thread, so the Timer thread does not wait on the request.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("MiGameSDK", "ProtectionManager \u4e0a\u62a5\u7528\u6237\u4fe1\u606f-->" + Thread.currentThread());
                    mHandler.post(mRunnable);
                }
            }, 1000, UPDATE_INTERVAL_MSEC);
        }
    }

    /**
     * Calling it again finds mTimer null and only logs. Cancel stops future runs, while a task
     * that is already running finishes.
     */
    public void stopTimer() {
        Log.d("MiGameSDK", "ProtectionManager stopTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    // 线程退出
    public void onDestory() {
        // Quitting the looper makes later posts to mHandler fail; this method does not touch the
        // Timer.
        Log.d("MiGameSDK", "ProtectionManager onDestory");
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    /**
     * Builds the one-minute report: the app id from the SDK configuration, the stored user id (0
     * if absent), the token, and playedTime 1 to match the one-minute period.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            JSONObject json = new JSONObject();
            try {
                long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
                String token = SharedPreferencesUtil.getInstance().getString("token");
                json.put("appid", appId);
                json.put("userId", userId);
                json.put("token", token);
                json.put("playedTime", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SignUtils.encStr(json);
            HttpSender.sendSynPost(UrlPath.getInstance().updateProtectionInfo(), json, new HttpListener() {

                @Override
                public void onSuccess(int status, JSONObject json, String msg) {
                    // The reply body goes to the status dispatch, which is how a minute report
                    // becomes a warning or an exit page.
                    ProtectionManager.getInstance().refreshProtectionInfo(json.toString());
                    Log.d("MiGameSDK",
                            "ProtectionManager send updateProtectionInfo success" + json.toString());
                }

                @Override
                public void onFailed(int status, String error) {
                    Log.e("MiGameSDK", "ProtectionManager send updateProtectionInfo failed" + error);
                }
            });
        }
    };

    /**
     * 未满8周岁的未成年人支付时弹出提示页面
     */
    public void startMinorPayAlarm(Activity activity) {
        Bundle bundle = new Bundle();
        // isPayLimit false with no cur or max values, unlike startMinorPayLimitAlarm.
        bundle.putBoolean("isPayLimit",false);
        bundle.putInt("iconRes", R.drawable.migame_icon_protect_kid);
        bundle.putString("resultContent", "\u652f\u4ed8\u5931\u8d25");
        bundle.putString("descContent","\u5c0f\u670b\u53cb\uff0c\u7b49\u4f60\u52308\u5468\u5c81\u624d\u80fd\u6d88\u8d39\u54e6");
        bundle.putString("btnTitle", "\u8fd4\u56de\u6e38\u620f");

        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {

                    @Override
                    public void onAction(Activity activity, DataAction action) {
                        // Only ACTION_FORWARD does anything here: it opens real-name management
                        // with 8500. Any other result closes nothing and logs nothing.
                        if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            RealnameProxy.getInstance().openRealnameManagement(activity,
                                    8500);
                        }
                    }

                });
    }

    /**
     * 弹出消费金额
     * @param activity
     */
    public void startMinorOrderAmountAlarm(Activity activity, int realMoney, int age) {
        // realMoney is read as cents: 5000 gives "50" and 150 gives "1.5". Dividing by 100 always
        // ends in an exact decimal, so divide without a scale does not throw.
        String money = new BigDecimal(realMoney).divide(new BigDecimal(100)).toString();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit",false);
        bundle.putInt("iconRes", R.drawable.migame_icon_protect_teenager);
        bundle.putString("resultContent", "\u652f\u4ed8\u5931\u8d25");

        // 16岁及以上与16岁以下提示不同
        if (age >= 16) {
            bundle.putString("descContent", "\u4eb2\u7231\u7684\u73a9\u5bb6,\u60a8\u8fd8\u672a\u6ee118\u5468\u5c81\u6839\u636e\u56fd\u5bb6\u89c4\u5b9a\u6bcf\u7b14\u6d88\u8d39\u4e0d\u80fd\u8d85\u8fc7" + money + "\u5143\u54e6");
        } else {
            bundle.putString("descContent", "\u4eb2\u7231\u7684\u73a9\u5bb6,\u60a8\u8fd8\u672a\u6ee116\u5468\u5c81\u6839\u636e\u56fd\u5bb6\u89c4\u5b9a\u6bcf\u7b14\u6d88\u8d39\u4e0d\u80fd\u8d85\u8fc7" + money + "\u5143\u54e6");
        }

        bundle.putString("btnTitle", "\u8fd4\u56de\u6e38\u620f");

        // Same page key and the same forward handling as the other pay pages; only the icon and
        // text differ.
        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {

                    @Override
                    public void onAction(Activity activity, DataAction action) {
                        if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            RealnameProxy.getInstance().openRealnameManagement(activity,
                                    8500);
                        }
                    }

                });
    }

    /**
     * 弹出消费金额
     * @param activity
     */
    public void startMinorPayLimitAlarm(Activity activity, int payAmount, int payLimit, int age) {
        // The text shows payLimit in yuan, for example 20000 gives "200", while payAmount and
        // payLimit also go in unconverted as cur and max.
        String money = new BigDecimal(payLimit).divide(new BigDecimal(100)).toString();
        Bundle bundle = new Bundle();
        // The only page in this class that sets isPayLimit true together with the cur and max
        // values.
        bundle.putBoolean("isPayLimit",true);
        bundle.putInt("cur", payAmount);
        bundle.putInt("max", payLimit);
        bundle.putInt("iconRes", R.drawable.migame_icon_protect_teenager);
        bundle.putString("resultContent", "\u652f\u4ed8\u5931\u8d25");

        // 16岁及以上与16岁以下提示不同
        if (age >= 16) {
            bundle.putString("descContent", "\u60a8\u8fd8\u672a\u6ee118\u5468\u5c81\uff0c\u6839\u636e\u56fd\u5bb6\u89c4\u5b9a\u6bcf\u6708\u6d88\u8d39\u4e0d\u80fd\u8d85\u8fc7" + money + "\u5143\u54e6");
        } else {
            bundle.putString("descContent", "\u60a8\u8fd8\u672a\u6ee116\u5468\u5c81\uff0c\u6839\u636e\u56fd\u5bb6\u89c4\u5b9a\u6bcf\u6708\u6d88\u8d39\u4e0d\u80fd\u8d85\u8fc7" + money + "\u5143\u54e6");
        }

        bundle.putString("btnTitle", "\u8fd4\u56de\u6e38\u620f");

        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {

                    @Override
                    public void onAction(Activity activity, DataAction action) {
                        if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            RealnameProxy.getInstance().openRealnameManagement(activity,
                                    8500);
                        }
                    }

                });
    }

    /**
     * 防沉迷后台数据处理(推送数据)
     *
     * @param jsonString
     */
    public void refreshProtectionInfo(String jsonString) {
        TimeLimitsModel info = null;
        try {
            // A body that is not valid JSON ends in the catch, which only logs, so no page opens.
            JSONObject json = new JSONObject(jsonString);
            info = new TimeLimitsModel(json);

            // Status 1 only logs, 2 and 4 open warnings, 3 and 5 open pages that stop the timer,
            // and any other value does nothing. Because the timer keeps running after 2 or 4, a
            // reply with the same status on the next tick opens the page again.
            int type = info.getFatigueRemindStatus();
            switch (type) {
                case 1:
                    Log.d("MiGameSDK", "service is running to update user");
                    break;

                case 2:
                    // The SDK context is used as the Activity that starts the page, because this
                    // method runs on the guard thread and has no activity of its own.
                    startSleeptimeAlarm(MiGameSdk.getInstance().getContext(), info);
                    break;

                case 3:
                    startSleeptime(MiGameSdk.getInstance().getContext(), info);
                    break;

                case 4:
                    startNotimeAlarm(MiGameSdk.getInstance().getContext(), info);
                    break;

                case 5:
                    startNotime(MiGameSdk.getInstance().getContext(), info);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出睡觉时间提示页面 ，(5分钟后进入睡觉时间以后给提示；5分钟后强制下线)
     */
    public static void startSleeptimeAlarm(Activity activity, final TimeLimitsModel info) {
        // A warning only: the timer keeps running, and a result other than forward just logs.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit",false);
        bundle.putInt("iconRes", R.drawable.migame_icon_protect_alarm_sleeptime);
        bundle.putString("resultContent", "\u591c\u6df1\u4e86\uff0c\u8bf7\u5408\u7406\u5b89\u6392\u6e38\u620f\u65f6\u95f4");
        // The rest begin and end times come from the server reply through TimeLimitsModel and are
        // put into the text as given.
        bundle.putString("descContent", "\u6bcf\u5929\u7684" + info.getRestBeginTime() + "\uff5e\u6b21\u65e5" + info.getRestEndTime()
                + "\u4e3a\u4f11\u606f\u65f6\u95f4\uff0c\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u89c4\u5b9a\uff0c5\u5206\u949f\u540e\u60a8\u5c06\u65e0\u6cd5\u7ee7\u7eed\u6e38\u620f\uff0c\u8bf7\u6ce8\u610f\u4f11\u606f");
        bundle.putString("btnTitle", "\u786e\u5b9a");

        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {

                    @Override
                    public void onAction(Activity activity, DataAction action) {
                        if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            RealnameProxy.getInstance().openRealnameManagement(activity,
                                    8500);
                        } else {
                            Log.e("MiGameSDK", "\u5065\u5eb7\u7b56\u7565\u7761\u89c9\u65f6\u95f4\u5012\u8ba1\u65f6[\u8fd8\u6709\u4e94\u5206\u949f]");
                        }
                    }

                });
    }

    /**
     * 弹出睡觉时间提示页面 ，强制下线
     */
    public void startSleeptime(Activity activity, final TimeLimitsModel info) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit",false);
        bundle.putInt("iconRes", R.drawable.migame_icon_protect_sleeptime);
        bundle.putString("resultContent", "\u597d\u597d\u4f11\u606f\uff0c\u624d\u80fd\u5065\u5eb7\u6210\u957f\u54e6");
        bundle.putString("descContent", "\u6bcf\u5929\u7684" + info.getRestBeginTime() + "\uff5e\u6b21\u65e5" + info.getRestEndTime()
                + "\u4e3a\u4f11\u606f\u65f6\u95f4\uff0c\u4eca\u5929\u60a8\u5c06\u65e0\u6cd5\u767b\u5f55\u6e38\u620f\uff0c\u8bf7\u6ce8\u610f\u4f11\u606f\u54e6");
        bundle.putString("btnTitle", "\u4f11\u606f\u4e00\u4e0b");

        // 结束计时
        stopTimer();

        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {

                    @Override
                    public void onAction(Activity activity, DataAction action) {
                        if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            RealnameProxy.getInstance().openRealnameManagement(activity,
                                    8500);
                        } else {
                            Log.e("MiGameSDK", "\u5065\u5eb7\u7b56\u7565\u7761\u89c9\u65f6\u95f4\u4e86[\u9000\u51fa]");
                            // Any result other than forward ends the process through quitApp.
                            quitApp(activity);
                        }
                    }

                });
    }

    /**
     * 游戏总时间快到，弹警告框提示
     *
     * @param activity
     */
    public static void startNotimeAlarm(Activity activity, TimeLimitsModel info) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit",false);
        bundle.putInt("iconRes", R.drawable.migame_icon_protect_alarm_notime);
        bundle.putString("resultContent", "\u7d2f\u4e86\u5427\uff0c\u8bf7\u5408\u7406\u5b89\u6392\u6e38\u620f\u65f6\u95f4");
        // The played amount is derived: todayAllTime 120 and todayRemainTime 5 put 115 and then 5
        // into the text.
        bundle.putString("descContent", "\u60a8\u4eca\u5929\u5df2\u7ecf\u73a9\u4e86"
                + (info.getTodayAllTime() - info.getTodayRemainTime())
                + "\u5206\u949f\uff0c\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u89c4\u5b9a\uff0c" + info.getTodayRemainTime()
                + "\u5206\u949f\u540e\u60a8\u5c06\u65e0\u6cd5\u7ee7\u7eed\u6e38\u620f\uff0c\u8bf7\u6ce8\u610f\u4f11\u606f");
        bundle.putString("btnTitle", "\u786e\u5b9a");

        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {

                    @Override
                    public void onAction(Activity activity, DataAction action) {
                        if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            RealnameProxy.getInstance().openRealnameManagement(activity,
                                    8500);
                        } else {
                            Log.e("MiGameSDK", "\u6e38\u620f\u5269\u4f59\u65f6\u95f4\u5012\u8ba1\u65f6[\u8fd8\u6709\u4e94\u5206\u949f]");
                        }
                    }

                });
    }

    /**
     * 游戏总时间到，弹警告框提示游戏总时间到,并退出游戏
     */
    public void startNotime(Activity activity, TimeLimitsModel info) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPayLimit",false);
        bundle.putInt("iconRes", R.drawable.migame_icon_protect_notime);
        bundle.putString("resultContent", "\u8bf7\u60a8\u4f11\u606f\u4e00\u4e0b\uff0c\u6ce8\u610f\u4fdd\u62a4\u773c\u775b\u54e6");
        bundle.putString("descContent",
                "\u60a8\u4eca\u5929\u6e38\u620f\u65f6\u957f\u5df2\u8d85\u8fc7" + info.getTodayAllTime()
                + "\u5206\u949f\uff0c\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u89c4\u5b9a\uff0c\u4eca\u5929\u60a8\u5c06\u65e0\u6cd5\u767b\u5f55\u6e38\u620f\uff0c\u8bf7\u6ce8\u610f\u4f11\u606f\uff0c\u660e\u5929\u518d\u6765\u54e6");
        bundle.putString("btnTitle", "\u4f11\u606f\u4e00\u4e0b");

        // 结束计时
        stopTimer();

        ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class,
                new DataAction(bundle), new ActionTransforCallback() {

                    @Override
                    public void onAction(Activity activity, DataAction action) {
                        if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                            RealnameProxy.getInstance().openRealnameManagement(activity,
                                    8500);
                        } else {
                            Log.e("MiGameSDK", "\u6e38\u620f\u5269\u4f59\u65f6\u95f4[\u9000\u51fa]");
                            // As in startSleeptime, only forward to real-name management avoids
                            // quitApp.
                            quitApp(activity);
                        }
                    }

                });
    }

    private void quitApp(Activity activity) {
        // Finishes the page's activity, then the SDK's context activity, then ends the process
        // with System.exit(0). Nothing after this call runs.
        activity.finish();
        MiGameSdk.getInstance().getContext().finish();
        System.exit(0);
    }

    /**
     * 累加游客游戏时间，达到上限后弹出游客防沉迷提示
     */
    public void refreshVisitorTime(int upgradeTime) {
        // The visitor id is also the preference key for that visitor's time, so each id keeps its
        // own count, and a missing entry starts at 0.
        String visitorId = SharedPreferencesUtil.getInstance().getString("cpUserId");
        int visitorTime = 0;
        int time = SharedPreferencesUtil.getInstance().getInt(visitorId, visitorTime);

        //阈值计算
        visitorTime = time + upgradeTime;
        Log.e("MiGameSDK", "visitorId --> " + visitorId);
        Log.e("MiGameSDK", "visitorId time --> " + visitorTime);
        Log.e("MiGameSDK", "visitorId total --> " + VISITOR_TIME);
        // Example: stored 59 plus 1 gives 60, which reaches VISITOR_TIME and opens the visitor
        // page. The sum is saved either way and keeps growing, so every later tick opens the page
        // again.
        if (!TextUtils.isEmpty(visitorId) && visitorTime >= VISITOR_TIME) {
            ActionTransfor.post_action_request(MiGameSdk.getInstance().getContext(), ViewsClassKey.KEY_PROTECTION_VISITOR, ProtectionActivity.class,
                    new DataAction(), new ActionTransforCallback() {
                        @Override
                        public void onAction(Activity activity, DataAction action) {
                            if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                                Bundle bundle = new Bundle();
                                bundle.putString("visitorId", visitorId);
                                bundle.putBoolean("isVisitor",true);
                                // Forward links the visitor to an account, passing the visitor id,
                                // isVisitor true and 51804. Any other result ends the app through
                                // quitApp.
                                UserProxy.getInstance().linkUser(activity, 51804, bundle);
                            } else {
                                Log.d("MigameSDK", "\u8bbf\u5ba2\u9009\u62e9\u9000\u51fa\uff08\u9632\u6c89\u8ff7\uff09");
                                quitApp(activity);
                            }
                        }
                    });
        }
        // Saved after the check, so the new total persists whether or not the page opened.
        SharedPreferencesUtil.getInstance().saveInt(visitorId, visitorTime);
    }
}
