/*
 * Runs the real-name verification flow for a game user and opens the web pages for registering or
 * viewing real-name data. checkRealname fetches protection configs and picks the entry whose
 * tipPosition matches the trigger. It then either passes at once or asks the server whether the
 * user is already verified. Unverified users get a prompt screen and, if they accept, a
 * WebviewActivity started for result. The outcome reaches the OnRealnameCallback held by the
 * singleton, either directly or later through onActivityResult for request codes 8100 and 8200;
 * openRealnameManagement instead works from the login data kept in SharedPreferences.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.listener.ProtectionConfigsListener;
import com.xiaomi.mgp.sdk.listener.UserRealnameDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.model.ConfigsModel;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealnameProxy {
    private static final String URL_RN_MANAGEMENT = "https://static.gamepub.example/game/gamepub/fx/realname/info.html";
    private static final String URL_RN_REGISTRATION = "https://static.gamepub.example/game/gamepub/fx/realname/index.html";
    private static RealnameProxy mInstance;
    /**
     * Callback of the latest checkRealname call; onActivityResult reads this field rather than a
     * parameter, so it stays null until checkRealname has run and a newer check replaces it.
     */
    private OnRealnameCallback callback;
    /**
     * Trigger point of the latest checkRealname; the prompt's accept branch reads this field to
     * choose request code 8100 for position 1 and 8200 for anything else.
     */
    private int position;

    /**
     * Creates the instance when none is stored yet and returns the stored one otherwise, so the
     * callback and position fields are shared by every caller.
     */
    public static RealnameProxy getInstance() {
        if (mInstance == null) {
            synchronized (RealnameProxy.class) {
                mInstance = new RealnameProxy();
            }
        }
        return mInstance;
    }

    /**
     * 实名制检测
     *
     * @param position 触发点
     */
    public void checkRealname(final Activity ctx, final int position, final MiGameUser user, OnRealnameCallback callback) {
        this.callback = callback;
        this.position = position;
        UserDataManager.getInstance().fetchProtectionConfigsData(new ProtectionConfigsListener() {
            @Override
            public void onFetchProtectionConfigsSuccess(JSONObject data, String msg) {
                ConfigsModel configsModel = new ConfigsModel(data);
                JSONArray promptTypes = configsModel.getPromptPositionList();
                JSONObject promptPosition = null;
                // The first entry whose tipPosition equals the trigger wins; e.g. for position 1
                // and entries with tipPosition 2 then 1, the second entry is used.
                for (int i = 0; i < promptTypes.length(); i++) {
                    JSONObject item = promptTypes.optJSONObject(i);
                    if (item.optInt("tipPosition") == position) {
                        promptPosition = item;
                        break;
                    }
                }
                // A trigger with no matching entry, or one whose checkType is 3, needs no server
                // lookup and counts as passed; any other checkType goes on to the real-name query.
                if (promptPosition == null || promptPosition.optInt("checkType") == 3) {
                    callback.onRealnameSuccess();//验证成功
                } else {
                    fetchRealnameInfo(ctx, promptPosition, user, callback);
                }
            }

            @Override
            public void onFetchProtectionConfigsFailed(int code, String msg) {
                // A failed config fetch fails the check instead of letting the user through.
                callback.onRealnameFailed();//实名验证失败
            }
        });
    }

    /**
     * Asks the server whether the user is verified; a verified user passes at once, otherwise
     * checkType decides whether declining the prompt fails or passes.
     */
    private void fetchRealnameInfo(final Activity ctx, final JSONObject promptPosition, final MiGameUser user, final OnRealnameCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", user.getAppId());
            params.put("userId", user.getUserId());
            params.put("token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // SignUtils.encStr works on the same params object that is sent, so it has to run after
        // all puts.
        SignUtils.encStr(params);
        UserDataManager.getInstance().fetchUserRealnameInfo(params, new UserRealnameDataListener() {
            @Override
            public void onFetchRealnameInfoSuccess(boolean isCheck, JSONObject json) {
                if (isCheck) {
                    //已经进行过实名验证 直接游戏
                    callback.onRealnameSuccess();//实名验证成功
                } else {
                    final int type = promptPosition.optInt("checkType");
                    // Only checkType 1 passes true to post_action_request; the same type later
                    // decides what a declined prompt reports.
                    ActionTransfor.post_action_request(ctx, type == 1 ? true : false, ProtectionActivity.class,
                            ViewsClassKey.KEY_PROTECTION_REGISTER, new DataAction(), new ActionTransforCallback() {
                                @Override
                                public void onAction(Activity act, DataAction dataAction) {
                                    // On acceptance no callback fires here; the result arrives
                                    // later when the web page returns to onActivityResult with the
                                    // request code taken from the position field.
                                    if (dataAction.result == ActionTransfor.ActionResult.ACTION_OK) {
                                        //跳转实名制流程
                                        openRealnameRegistration(act, position == 1 ? 8100 : 8200, user);
                                    } else {
                                        if (type == 1) { //强制
                                            callback.onRealnameFailed();//实名验证失败
                                        } else { //非强制
                                            callback.onRealnameSuccess();//实名验证成功
                                        }
                                        // The prompt activity is closed only after the callback
                                        // has been told the result.
                                        act.finish();
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFetchRealnameInfoFailed(int code, String message) {
                callback.onRealnameFailed();//实名验证失败
            }
        });
    }

    /**
     * 游戏从webview返回
     * 登陆页验证:requestCode == 8100
     * 支付页验证:requestCode == 8200
     */
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // A missing or false r_result extra on 8100 or 8200 counts as cancelled: a toast is shown
        // and the stored callback is not called, so the caller hears neither success nor failure;
        // other request codes are ignored.
        Log.e("MiGameSDK", "有关于防沉迷界面的数据回调，可在此处理");
        if (requestCode == 8100 && !data.getBooleanExtra("r_result", false)) {
            Toast.makeText(act, "认证取消(登录)", Toast.LENGTH_SHORT).show();
            return;
        }

        if (requestCode == 8200 && !data.getBooleanExtra("r_result", false)) {
            Toast.makeText(act, "认证取消(支付)", Toast.LENGTH_SHORT).show();
            return;
        }

        if (requestCode == 8100) {
            callback.onRealnameSuccess();//实名验证成功
            act.finish();
            // overridePendingTransition(0, 0) right after finish removes the exit animation.
            act.overridePendingTransition(0, 0);
        } else if (requestCode == 8200) {
            callback.onRealnameSuccess();//实名验证成功
            act.finish();
            act.overridePendingTransition(0, 0);
        }
    }

    /**
     * Opens the registration page for result, so the outcome comes back through onActivityResult
     * with requestCode; a null user or channelId 100 gets only a toast, which leaves any pending
     * callback uncalled.
     */
    private void openRealnameRegistration(Activity activity, int requestCode, MiGameUser user) {
        if (user != null && (user.getChannelId() != 100)) {//游客账户不支持实名制注册
            // App id, app key and server public key come from the SDK configuration, not from the
            // user object.
            long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
            String osdkKey = MiGameSdk.getInstance().getSdkConfigurations().getString("appkey");
            String pubKey = MiGameSdk.getInstance().getSdkConfigurations().getString("SERVER_PUBLIC_KEY");
            HashMap<String, String> params = new HashMap<>();
            params.put("appId", String.valueOf(appid));
            params.put("userId", String.valueOf(user.getUserId()));
            params.put("token", String.valueOf(user.getToken()));
            params.put("osdkKey", osdkKey);
            params.put("pubKey", pubKey);
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("url", URL_RN_REGISTRATION);
            // The HashMap goes in as a Serializable extra named cookie, so every value travels as
            // a String.
            intent.putExtra("cookie", params);
            activity.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(activity, "当前用户数据错误,请重试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 打开实名制管理界面
     */
    public void openRealnameManagement(final Activity context, final int requestCode) {
        // A missing channelId reads as -1 and is rejected along with channel 100 and the
        // logged-out case.
        final int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        boolean isLogined = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        //游客账户不支持实名制查看
        if (!isLogined || channelId == -1 || channelId == 100) {
            Toast.makeText(context, "游客账户不支持实名制查看,请绑定账号后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        final int appid = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        final long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        final String token = SharedPreferencesUtil.getInstance().getString("token");

        JSONObject params = new JSONObject();
        try {
            params.put("appid", appid);
            params.put("userId", userId);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(params);
        UserDataManager.getInstance().fetchUserRealnameInfo(params, new UserRealnameDataListener() {
            @Override
            public void onFetchRealnameInfoSuccess(boolean isCheck, JSONObject json) {
                if (isCheck) {
                    // Only the first entry of realnameList is shown.
                    JSONObject nameInfo = json.optJSONArray("realnameList").optJSONObject(0);
                    // 打开实名制界面
                    HashMap<String, String> params = new HashMap<>();
                    params.put("appId", String.valueOf(appid));
                    params.put("userId", String.valueOf(userId));
                    params.put("name", nameInfo.optString("realname"));
                    params.put("certificate", String.valueOf(nameInfo.optInt("type"))); //证件类型
                    params.put("certifino", nameInfo.optString("idNumber")); //证件号码
                    // isChild inverts adult: adult true gives "0", while false or a missing key
                    // gives "1".
                    params.put("isChild", String.valueOf(nameInfo.optBoolean("adult") ? 0 : 1));

                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("url", URL_RN_MANAGEMENT);
                    intent.putExtra("cookie", params);
                    // The caller's requestCode is used as given, and this class's onActivityResult
                    // only acts on 8100 and 8200.
                    context.startActivityForResult(intent, requestCode);
                } else {
                    //打开认证页面
                    MiGameUser user = new MiGameUser(appid, channelId, userId, "", token, "");
                    openRealnameRegistration(context, requestCode, user);
                }
            }

            @Override
            public void onFetchRealnameInfoFailed(int code, String message) {
                // A failed lookup only shows a toast and opens no page.
                Toast.makeText(context, "获取实名制信息失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
