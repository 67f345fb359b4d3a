package com.peldadex.sdk.distributor.login;

import android.app.Activity;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.distributor.login.task.BindTouristTask;
import com.peldadex.sdk.distributor.login.task.TouristLoginTask;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客登录控制: the PeldaDex server's own logins (tourist login, tourist bind), and the login with
 * the account used last time.
 */
public class PeldaDexLoginController {

    private static PeldaDexLoginController instance;

    public static PeldaDexLoginController getInstance() {
        if (instance == null) {
            instance = new PeldaDexLoginController();
        }
        return instance;
    }

    /** Asks the server whether this app lets tourists in; no answer counts as no. */
    public void checkTouristLogin(final CanTouristLoginListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                PeldaDexHttpUtils.addBaseParam(params);
                String resp = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getCanTouristLoginURL(), params, true);
                boolean canTouristLogin = false;
                try {
                    JSONObject json = new JSONObject(resp);
                    canTouristLogin = json.getInt("state") == 1 && json.getJSONObject("data").getBoolean("canTouristLogin");
                } catch (Exception e) {
                    Log.e("PeldaDexSDK", "check tourist login failed " + resp);
                }
                final boolean result = canTouristLogin;
                PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTouristResult(result);
                    }
                });
            }
        }).start();
    }

    public void touristLogin(Activity context, TouristLoginTask.OnLoginFinishedListener listener) {
        PeldaDexSDK.getInstance().setContext(context);
        new TouristLoginTask(listener).execute();
    }

    public void bindTouristLogin(Activity context, String userId, String message, BindTouristTask.OnBindTouristLoginListener listener) {
        PeldaDexSDK.getInstance().setContext(context);
        new BindTouristTask(userId, message, listener).execute();
    }

    /**
     * Logs in the way the last login went: as the tourist again (through the user plugin's visitor
     * where it offers one), or through the channel. Before any login the game is told it is the
     * first tourist login.
     */
    public void lastTimeLogin(Activity context) {
        PeldaDexSDK.getInstance().setContext(context);
        String lastLoginType = SharedPreferenceUtil.getInstance(context).getString("lastLoginType");
        if ("tourist".equals(lastLoginType) && PeldaDexUser.getInstance().isSupport("generateVisitor")) {
            PeldaDexUser.getInstance().generateVisitor();
        } else if ("tourist".equals(lastLoginType)) {
            touristLogin(context, new TouristLoginTask.OnLoginFinishedListener() {
                @Override
                public void onResult(UToken accountInfo) {
                    accountInfo.setTouristAccount(true);
                    PeldaDexSDK.getInstance().onAuthResult(accountInfo);
                }
            });
        } else if ("user".equals(lastLoginType)) {
            PeldaDexUser.getInstance().login();
        } else {
            PeldaDexSDK.getInstance().onFirstTouristLogin();
        }
    }
}
