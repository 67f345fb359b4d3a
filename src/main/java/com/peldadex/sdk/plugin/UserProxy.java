package com.peldadex.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.peldadex.sdk.IActivityCallback;
import com.peldadex.sdk.IUser;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.distributor.login.PeldaDexLoginController;
import com.peldadex.sdk.distributor.login.task.BindTouristTask;
import com.peldadex.sdk.distributor.login.task.TouristLoginTask;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.verify.UToken;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user plugin of the osdk channel. It inits the channel SDK (MiGameSdk) with the game Activity
 * and reports the init result, calls the channel SDK for the IUser methods it offers, takes the
 * channel's login, visitor and link results to PeldaDexSDK (its pay and product results to
 * PayProxy), and hands the game Activity's results, new intents and end to the channel SDK.
 */
public class UserProxy implements IUser, IActivityCallback, MiGameSdk.SdkListener {

    /** The channel SDK's visitor channel. */
    private static final int CHANNEL_VISITOR = 100;
    /** The request code of the channel SDK's account screen; its result is the link. */
    private static final int REQUEST_LINK = 51804;
    /** The request code of the channel's real-name page, the one its user center uses. */
    private static final int REQUEST_REALNAME = 8400;

    private static final List<String> SUPPORTED = Arrays.asList("init", "generateVisitor", "linkUser", "logout",
            "loginCustom", "openUserCenter", "showAccountCenter");

    /** Set by switchLogin: the next channel login is handed on as a switch. */
    private boolean switching;

    public UserProxy() {
        PeldaDexSDK.getInstance().setActivityCallback(this);
        MiGameSdk.getInstance().init(activity(), this);
    }

    private static Activity activity() {
        return PeldaDexSDK.getInstance().getContext();
    }

    private static com.xiaomi.mgp.sdk.presenter.UserProxy channelUser() {
        return com.xiaomi.mgp.sdk.presenter.UserProxy.getInstance();
    }

    /** The channel user as the PeldaDex server's auth and tourist bind read it. */
    private static String extension(MiGameUser user) {
        JSONObject extension = new JSONObject();
        try {
            extension.put("sdkUserID", String.valueOf(user.getUserId()));
            extension.put("sdkUserName", user.getUserName());
            extension.put("token", user.getToken());
            extension.put("channelId", user.getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extension.toString();
    }

    /** The stored channel user logs in by itself, else the channel's login screen opens. */
    @Override
    public void login() {
        MiGameSdk.getInstance().login(activity());
    }

    /** Logs in on the channel the params name by its id (e.g. "2"); other params log in as login() does. */
    @Override
    public void loginCustom(String params) {
        if (params != null && params.matches("\\d+")) {
            channelUser().loginChannelUser(activity(), Integer.parseInt(params));
        } else {
            login();
        }
    }

    /** Logs the channel user out and opens the login screen; the next login is the switch. */
    @Override
    public void switchLogin() {
        switching = true;
        UserDataManager.getInstance().clearUserData();
        PeldaDexSDK.getInstance().onSwitchAccount();
        channelUser().loginUser(activity());
    }

    /** A tourist signs in on the visitor channel, anyone else as login() does. */
    @Override
    public void signInUser(UserExtraData userExtraData, boolean isTourist) {
        if (isTourist) {
            generateVisitor();
        } else {
            login();
        }
    }

    /** Logs in on the visitor channel; the channel asks for the tourist in onGenerateVisitorCompleted. */
    @Override
    public void generateVisitor() {
        channelUser().loginChannelUser(activity(), CHANNEL_VISITOR);
    }

    /** Opens the channel's account screen; its result comes back through onActivityResult. */
    @Override
    public void linkUser() {
        channelUser().linkUser(activity(), REQUEST_LINK, null);
    }

    /** Not offered: the channel links the account itself (linkUser). */
    @Override
    public void acquireAccountMessage(IAcquireAccountListener accountListener) {
        Log.e("PeldaDexSDK", "osdk links the tourist with linkUser");
    }

    /** What PeldaDexUser.logout calls: the channel forgets its user and its protection timer stops. */
    @Override
    public void exit() {
        UserDataManager.getInstance().clearUserData();
        ProtectionManager.getInstance().stopTimer();
        PeldaDexSDK.getInstance().onLogout();
    }

    @Override
    public void openUserCenter() {
        channelUser().openUserCenter(activity());
    }

    /** The account is shown in the channel's user center (binding, real name). */
    @Override
    public boolean showAccountCenter() {
        openUserCenter();
        return true;
    }

    /** The store is asked with no product ids; its answer reaches onFetchProductsResult. */
    @Override
    public void queryProducts() {
        PayProxy.queryProducts(null);
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void postGiftCode(String code) {
    }

    /** Opens the channel's real-name page, as the user center's 实名认证 tile does. */
    @Override
    public void realNameRegister() {
        RealnameProxy.getInstance().openRealnameManagement(activity(), REQUEST_REALNAME);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return SUPPORTED.contains(methodName);
    }

    @Override
    public void onInitFinished(boolean success) {
        PeldaDexSDK.getInstance().onResult(success ? 1 : 2, success ? "init success" : "init failed");
    }

    @Override
    public void onLoginCompleted(int code, MiGameUser user) {
        boolean switched = switching;
        switching = false;
        if (code != 51001) {
            PeldaDexSDK.getInstance().onResult(5, String.valueOf(code));
        } else if (switched) {
            PeldaDexSDK.getInstance().onSwitchAccount(extension(user));
        } else {
            PeldaDexSDK.getInstance().onLoginResult(extension(user));
        }
    }

    @Override
    public void onPayCompleted(int code, int payChannel, String payData) {
        PayProxy.onPayCompleted(code, payData);
    }

    /**
     * The channel's visitor logged in, a switch's too: the PeldaDex server logs its tourist in.
     */
    @Override
    public void onGenerateVisitorCompleted(boolean isSameVisitor, final OnVisitorRegisterCallback callback) {
        switching = false;
        PeldaDexLoginController.getInstance().touristLogin(activity(), new TouristLoginTask.OnLoginFinishedListener() {
            @Override
            public void onResult(UToken accountInfo) {
                accountInfo.setTouristAccount(true);
                callback.OnVisitorRegisterFinished(accountInfo.isSuc(), accountInfo.getUserID());
                PeldaDexSDK.getInstance().onAuthResult(accountInfo);
            }
        });
    }

    /** The visitor picked a channel account (50001): the PeldaDex server binds the tourist to it. */
    @Override
    public void onLinkVisitorCompleted(int code, MiGameUser user, final OnVisitorLinkCallback callback) {
        if (code != 50001) {
            PeldaDexSDK.getInstance().onTouristBindResult(new UToken(code));
            return;
        }
        UToken tourist = PeldaDexSDK.getInstance().getUToken();
        String touristId = tourist == null ? "" : tourist.getUserID();
        PeldaDexLoginController.getInstance().bindTouristLogin(activity(), touristId, extension(user),
                new BindTouristTask.OnBindTouristLoginListener() {
                    @Override
                    public void onResult(UToken accountInfo) {
                        callback.onVisitorLinkFinished(accountInfo.isSuc(), accountInfo.getUserID());
                        PeldaDexSDK.getInstance().onTouristBindResult(accountInfo);
                    }
                });
    }

    @Override
    public void onQueryProductsCompleted(int code, Map<String, MiGameProduct> products) {
        PayProxy.onProductsCompleted(code, products);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        MiGameSdk.getInstance().onExternalActivityNewIntent(activity(), newIntent);
    }

    @Override
    public void onDestroy() {
        MiGameSdk.getInstance().onDestroy();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
