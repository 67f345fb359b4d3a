/*
 * Builds the list of login channels that can be linked to the current account and carries out a
 * link to one of them. The current channel id stored in shared preferences splits every flow. For
 * channel 100, the list comes straight from the local user plugins, and a link only fetches the
 * target channel's user. For any other channel, bind data is queried from the server, and a link
 * first logs into the target channel and then sends a signed bind request. Every outcome is
 * reported to the view through onAcquireUserResult with a numeric result code, and for channel 100
 * a failure or cancel also shows a toast.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.view.IUserAcquireView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAcquirePresenter extends BasePresenter<IUserAcquireView> implements IUserAcquirePresenter {

    public UserAcquirePresenter(IUserAcquireView view) {
        super(view);
    }

    @Override
    public void onFetchUserAcquireConfigs() {
        // The channel id defaults to -1 when nothing is stored, so that case takes the server
        // query branch.
        final int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (currentChannelId == 100) {
            Map<Integer, IUser> pluginMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
            List<UserAcquireModel> models = new ArrayList<>();
            // For channel 100, every other user plugin is listed as not bound, and the server is
            // not asked.
            for (int i : pluginMap.keySet()) {
                if (i == 100) {
                    continue;
                }
                models.add(new UserAcquireModel(i, UserAcquireModel.STATUS_NOT_BIND));
            }
            mView.refresh(models);
        } else {
            UserDataManager.getInstance().queryBindData(new BindDataQueryListener() {
                @Override
                public void onBindDataQuerySuccess(int code, JSONObject data, String description) {
                    List<String> supportChannelIds = MiGameSdk.getInstance().getLoginTypes();

                    List<UserAcquireModel> models = new ArrayList<>();
                    try {
                        // Bound channels come first. Each one that is also a supported login type
                        // is marked as bound and removed from the supported list, so the second
                        // loop lists only the unbound ones. For example, supported
                        // ["100","3","5"], current 3 and bindlist ids [3,5,7] give: 3 is skipped
                        // as current, 5 is bound, and 7 is ignored because it is not supported.
                        // The remaining "100" and "3" are skipped, so the result is only 5, marked
                        // as bound.
                        JSONArray bindlist = data.getJSONArray("bindlist");
                        for (int i = 0; i < bindlist.length(); i++) {
                            JSONObject model = bindlist.getJSONObject(i);
                            int channelId = model.getInt("channelId");
                            if (channelId == currentChannelId) {
                                // 当前渠道
                                continue;
                            }
                            if (supportChannelIds.contains(String.valueOf(channelId))) {
                                models.add(new UserAcquireModel(channelId, UserAcquireModel.STATUS_HAS_BIND));
                                supportChannelIds.remove(String.valueOf(channelId));
                            }
                        }
                        for (String supportId : supportChannelIds) {
                            int channelId = Integer.parseInt(supportId);
                            if (channelId == 100
                                    || channelId == currentChannelId) {
                                continue;
                            }
                            models.add(new UserAcquireModel(channelId, UserAcquireModel.STATUS_NOT_BIND));
                        }
                    } catch (JSONException e) {
                        // On a JSON error, the models added before the error are still shown.
                        e.printStackTrace();
                    }
                    // An empty list shows a toast but is still passed to refresh, so the view
                    // clears any earlier entries.
                    if (models.isEmpty()) {
                        mView.showToast("暂无可绑定渠道");
                    }
                    mView.refresh(models);
                }

                @Override
                public void onBindDataQueryFailed(int errorCode, String description) {
                    // On query failure, only a toast is shown, and refresh is not called.
                    mView.showToast("获取关联账号信息失败");
                }
            });
        }
    }

    @Override
    public void onAcquireCancel() {
        int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // For channel 100, a cancel gives code 50003 with a toast. For any other channel, it gives
        // 50004 without a toast, the same code onAcquireUser uses for a cancelled channel fetch.
        if (currentChannelId == 100) {
            mView.showToast(ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
            mView.onAcquireUserResult(50003, null,
                    ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
        } else  {
            mView.onAcquireUserResult(50004, null,
                    ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
        }
    }

    @Override
    public void onAcquireUser(final Activity context, final int channelId, boolean supportGuest) {
        int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (currentChannelId == 100) {
            // 当前账号渠道为100时，直接获取目标渠道用户
            UserProxy.getInstance().acquireChannelUser(context, channelId, new UserProxy.OnUserLoginListener() {
                @Override
                public void onUserLoginSuccess(int loginChannelId, int status, int errorCode, MiGameUser user) {
                    // The fetched user goes to the view with code 50001. No bind request is sent
                    // in this branch.
                    mView.onAcquireUserResult(50001, user, "success");
                }

                @Override
                public void onUserLoginCancel(int loginChannelId, int status, int errorCode) {
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    mView.onAcquireUserResult(50003, null, "cancel");
                }

                @Override
                public void onUserLoginFailed(int loginChannelId, int status, int errorCode) {
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    mView.onAcquireUserResult(50002, null, "failed");
                }
            });
        } else {
            // 其他渠道：先获取渠道信息，再进行账号关联
            UserProxy.getInstance().getChannelResult(context, channelId, new OnLoginUserCallback() {
                @Override
                public void onLoginUserSuccess(int mainCode, int subCode, JSONObject loginData) {
                    // The channel's login data becomes the "extension" field of the bind request.
                    fetchLinkedUserData(context, channelId, loginData);
                    Log.e("MiGameSDK", "渠道信息获取成功,正在进行数据关联");
                }

                @Override
                public void onLoginUserCancel(int mainCode, int subCode) {
                    Log.e("MiGameSDK", "渠道信息获取取消");
                    mView.onAcquireUserResult(50004, null,
                            ResourceHelper.getString(context, "migame_bind_failed"));
                }

                @Override
                public void onLoginUserFailed(int mainCode, int errorCode) {
                    Log.e("MiGameSDK", "渠道信息获取失败");
                    // Both failure cases report 50005. Error 510010 only changes the message to
                    // the unsupported-channel text.
                    if (errorCode == 510010) {
                        mView.onAcquireUserResult(50005, null,
                                ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    } else {
                        mView.onAcquireUserResult(50005, null,
                                ResourceHelper.getString(context, "migame_login_bind_account_fail"));
                    }
                }
            });
        }
    }

    /**
     *
     * @param context
     * @param channelId 需要绑定的渠道ID
     * @param loginData 需要绑定的渠道账号信息
     */
    private void fetchLinkedUserData(final Activity context, final int channelId, JSONObject loginData) {
        // getLong on the configuration can throw JSONException, which this method does not catch.
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        String username = "";

        // The user id falls back to 0 and the user name is always sent empty. The bind request
        // uses only the stored user id and the target channel.
        long currentUserId = SharedPreferencesUtil.getInstance()
                .getLong("userId", 0L);
        // The stored channel user name is captured before the request, so the success callback
        // stores it again alongside the new token.
        final String currentChannelUserName = SharedPreferencesUtil.getInstance()
                .getString("channelUsername");
        String timestamp = StampUtils.timestamp();
        String nonce = StampUtils.randstamp(UrlPath.getInstance().platformAccountBind());


        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("userId", currentUserId);
            json.put("userName", username);
            json.put("channelId", channelId);
            json.put("timestamp", timestamp);
            json.put("nonce", nonce);
            json.put("extension", loginData);

            // encStr is called only after every field has been added, so all of them are present
            // when it runs. If a put throws, the request is still sent with the fields added so
            // far.
            SignUtils.encStr(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserDataManager.getInstance().bindLoginUser(channelId, json, new BindDataListener() {
            @Override
            public void onBindDataSuccess(int code, JSONObject data, String description) {
                Log.e("MiGameSDK", "关联成功");
                // 更新绑定成功之后的用户信息
                long userId = data.optLong("userId");
                String token = data.optString("token");
                String userName = data.optString("username");
                // The stored data is updated under the current channel id, not the newly linked
                // one.
                int currentChannelId = SharedPreferencesUtil.getInstance()
                        .getInt("channelId", -1);
                UserDataManager.getInstance().updateUserData(currentChannelId, userId, token,
                        userName, currentChannelUserName, "");
                mView.onAcquireUserResult(50006, null,
                        ResourceHelper.getString(context, "migame_bind_success"));
            }

            @Override
            public void onBindDataFailed(int errorCode, String description) {
                // 关联失败
                Log.e("MiGameSDK", "关联失败");
                // Error 2002 is still reported as 50005, but with the "migame_has_bind_success"
                // message instead of the bind-failed one.
                if (errorCode == 2002) {
                    mView.onAcquireUserResult(50005, null,
                            ResourceHelper.getString(context, "migame_has_bind_success"));
                } else {
                    mView.onAcquireUserResult(50005, null,
                            ResourceHelper.getString(context, "migame_bind_failed"));
                }
            }
        });
    }

}
