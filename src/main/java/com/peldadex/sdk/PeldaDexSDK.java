/*
 * Central hub of the SDK, kept as one lazily made instance: setApplication loads the developer
 * settings from assets at app start, init stores the game Activity and starts the four plugins,
 * and the plugins' results come back through the on-methods, which update the stored token and
 * pass each result to the single listener the game set. The game Activity's lifecycle methods go
 * to every registered callback in registration order, with the points plugin told first of pause,
 * resume and destroy. setApplication has to run first, since the settings getters read the loaded
 * properties and getAppName reads the Application.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.plugin.R;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.verify.PeldaDexProxy;
import com.peldadex.sdk.verify.UToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * SDK核心: holds the settings (assets/peldadex_developer_config.properties), the Application and
 * the game Activity, the logged-in token and the listener, and hands the plugins' results and the
 * Activity's events on.
 */
public class PeldaDexSDK {

    /**
     * Opened from the app's assets folder, not from the file system.
     */
    private static final String CONFIG_FILE = "peldadex_developer_config.properties";

    private static PeldaDexSDK instance;

    private Application application;
    /**
     * The game Activity: set by init and replaced by setContext, so it is the last Activity
     * passed, and null before either is called.
     */
    private Activity context;
    private final Properties developInfo = new Properties();
    /**
     * Set only by a successful auth or tourist bind; cleared by setApplication, onLogout and the
     * no-argument onSwitchAccount.
     */
    private UToken tokenData;
    /**
     * One listener only: setting another replaces it, and while it is null every result handed on
     * here is dropped.
     */
    private IXMGameSDKListener listener;
    /**
     * Registered plugins in registration order, without duplicates, since setActivityCallback
     * checks contains first.
     */
    private final List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>();

    public static PeldaDexSDK getInstance() {
        if (instance == null) {
            instance = new PeldaDexSDK();
        }
        return instance;
    }

    /**
     * Called by the Application when the app starts: loads the settings, so they are there before
     * the game Activity runs. A new start has no login and no plugin registered yet.
     */
    public void setApplication(Application application) {
        this.application = application;
        // Reset along with the callbacks and the properties, so a second call starts from nothing,
        // as on a fresh app start.
        this.tokenData = null;
        activityCallbacks.clear();
        developInfo.clear();
        try {
            InputStream in = application.getAssets().open(CONFIG_FILE);
            developInfo.load(in);
            in.close();
        } catch (IOException e) {
            // On a missing or unreadable file the properties stay empty: every String getter then
            // returns null and every numeric getter 0.
            Log.e("PeldaDexSDK", "can not load " + CONFIG_FILE, e);
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Starts the plugins with the game Activity and reports 1 (初始化成功) to the listener, unless
     * the user plugin inits a channel and reports its result (1 or 2) itself.
     */
    public void init(Activity activity) {
        // Stored before the plugins start, so getContext already returns this Activity while they
        // init.
        this.context = activity;
        PeldaDexUser.getInstance().init();
        PeldaDexPay.getInstance().init();
        PeldaDexShare.getInstance().init();
        PeldaDexPoints.getInstance().init();
        if (!PeldaDexUser.getInstance().isSupport("init")) {
            onResult(1, "init success");
        }
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setSDKListener(IXMGameSDKListener listener) {
        this.listener = listener;
    }

    /** Plugins register here for the game Activity's events. */
    public void setActivityCallback(IActivityCallback callback) {
        // A null callback is ignored, and one already registered is not added twice, so each
        // callback gets each event once.
        if (callback != null && !activityCallbacks.contains(callback)) {
            activityCallbacks.add(callback);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns; from any other thread it is
        // posted and runs later, in queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** false, with a toast, when there is no connected network. */
    public boolean checkNetworkAvailableNotify(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active; both that case and an active but unconnected one end in
        // the toast.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(context, "network is not available", Toast.LENGTH_SHORT).show();
        return false;
    }

    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /** The channel login succeeded: the PeldaDex server turns its extension into a token. */
    public void onLoginResult(String extension) {
        // The listener sees the raw extension first; the token comes later through onAuthResult.
        if (listener != null) {
            listener.onLoginResult(extension);
        }
        auth(extension);
    }

    /** The account switched to logged in on the channel: handed on as a switch, then authed. */
    public void onSwitchAccount(String extension) {
        if (listener != null) {
            listener.onSwitchAccount(extension);
        }
        auth(extension);
    }

    /** The channel logged the account out to switch it: the token goes. */
    public void onSwitchAccount() {
        // Cleared before the listener is told, so getUToken already returns null inside its
        // onSwitchAccount.
        tokenData = null;
        if (listener != null) {
            listener.onSwitchAccount();
        }
    }

    /** The channel logged the account out: the token goes. */
    public void onLogout() {
        // Cleared before the listener is told, so getUToken already returns null inside onLogout;
        // 8 is the code passed with this logout.
        tokenData = null;
        if (listener != null) {
            listener.onLogout(8, "logout");
        }
    }

    private void auth(final String extension) {
        // A new thread per call: onAuthResult and the listener's onAuthResult run on it, not on
        // the main thread. Two quick logins run two auths, and a successful one that finishes last
        // sets tokenData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onAuthResult(PeldaDexProxy.auth(extension));
            }
        }).start();
    }

    public void onAuthResult(UToken token) {
        // A failed token still reaches the listener but leaves the previous token and
        // lastLoginType in place.
        if (token.isSuc()) {
            tokenData = token;
            // lastLoginType is what PeldaDexLoginController.lastTimeLogin reads to pick the next
            // login path: "tourist" or "user".
            SharedPreferenceUtil.getInstance(application).putString("lastLoginType", token.isTouristAccount() ? "tourist" : "user");
        }
        if (listener != null) {
            listener.onAuthResult(token);
        }
    }

    public void onTouristBindResult(UToken token) {
        if (token.isSuc()) {
            // A successful bind always records "user", since the tourist now has a channel
            // account.
            tokenData = token;
            SharedPreferenceUtil.getInstance(application).putString("lastLoginType", "user");
        }
        if (listener != null) {
            listener.onTouristBindCompleted(token);
        }
    }

    public void onFirstTouristLogin() {
        if (listener != null) {
            listener.onFirstTouristLogin();
        }
    }

    public void onFetchProductCallback(int code, Map<String, PeldaDexProduct> products) {
        if (listener != null) {
            listener.onFetchProductCallback(code, products);
        }
    }

    public void onShareResult(int code, String msg) {
        if (listener != null) {
            listener.onShareCallback(code, msg);
        }
    }

    public void onPrivacyResult(int code, String msg) {
        if (listener != null) {
            listener.onPrivacyCallback(code, msg);
        }
    }

    public UToken getUToken() {
        return tokenData;
    }

    /** The channel account's id; null before a login and for a tourist. */
    public String getSDKUserID() {
        if (tokenData == null || tokenData.isTouristAccount()) {
            return null;
        }
        return tokenData.getSdkUserID();
    }

    public void onCreate() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onCreate();
        }
    }

    public void onStart() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStart();
        }
    }

    public void onPause() {
        // The points plugin hears the pause before the registered callbacks do.
        PeldaDexPoints.getInstance().onPause();
        for (IActivityCallback callback : activityCallbacks) {
            callback.onPause();
        }
    }

    public void onResume() {
        PeldaDexPoints.getInstance().onResume();
        for (IActivityCallback callback : activityCallbacks) {
            callback.onResume();
        }
    }

    public void onNewIntent(Intent newIntent) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onNewIntent(newIntent);
        }
    }

    public void onStop() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onDestroy() {
        PeldaDexPoints.getInstance().onDestroy();
        for (IActivityCallback callback : activityCallbacks) {
            callback.onDestroy();
        }
    }

    public void onRestart() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onRestart();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    private String get(String key) {
        return developInfo.getProperty(key);
    }

    private long getLong(String key) {
        String value = get(key);
        // A missing key gives 0, e.g. no PeldaDex_CHANNEL makes getCurrChannel 0; the value is
        // trimmed first, and a non-numeric one such as "12a" makes Long.parseLong throw
        // NumberFormatException out of the getter.
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    public long getAppID() {
        return getLong("PeldaDex_APPID");
    }

    public String getAppKey() {
        return get("PeldaDex_APPKEY");
    }

    /** The key requests to the PeldaDex server are encrypted with. */
    public String getAppPubkey() {
        return get("PeldaDex_APP_PUBKEY");
    }

    /** The key the PeldaDex server's answers are decrypted with. */
    public String getAppPrikey() {
        return get("PeldaDex_APP_PRIKEY");
    }

    public String getAppName() {
        // Reads a string resource through the Application, so it throws NullPointerException if
        // setApplication has not run.
        return application.getString(R.string.app_name);
    }

    public int getCurrChannel() {
        // The cast to int keeps only the low 32 bits, so a value beyond int range comes out
        // changed.
        return (int) getLong("PeldaDex_CHANNEL");
    }

    public int getSubChannel() {
        return (int) getLong("PeldaDex_SUB_CHANNEL");
    }

    public String getChannelConfigDescId() {
        return get("PeldaDex_CHANNEL_CONFIG_DESC_ID");
    }

    public String getSDKVersionCode() {
        return get("PeldaDex_SDK_VERSION_CODE");
    }

    public boolean isSingleGame() {
        // Only "true", in any letter case, counts; a missing key or any other value gives false.
        return "true".equalsIgnoreCase(get("PeldaDex_SINGLE_GAME"));
    }

    public String getPeldaDexServerURL() {
        return get("PeldaDex_SERVER_URL");
    }

    public String getAuthURL() {
        return get("PeldaDex_AUTH_URL");
    }

    public String getOrderURL() {
        return get("PeldaDex_ORDER_URL");
    }

    public String getPayCompleteURL() {
        return get("PeldaDex_PAY_COMPLETE_URL");
    }

    public String getAddServerDistrictRoleURL() {
        return get("PeldaDex_ADD_ROLE_URL");
    }

    public String getTouristLoginURL() {
        return get("PeldaDex_TOURIST_LOGIN_URL");
    }

    public String getCanTouristLoginURL() {
        return get("PeldaDex_CAN_TOURIST_LOGIN_URL");
    }

    public String getBindTouristURL() {
        return get("PeldaDex_BIND_TOURIST_URL");
    }

    /** null when the settings name no recharge page. */
    public String getPeldaDexRechargeURL() {
        return get("PeldaDex_RECHARGE_URL");
    }

    public String getPrivacyURL() {
        return get("PeldaDex_PRIVACY_URL");
    }

    public String getFAQURL() {
        return get("PeldaDex_FAQ_URL");
    }

    public String getFeedbackURL() {
        return get("PeldaDex_FEEDBACK_URL");
    }

    public String getContactUsURL() {
        return get("PeldaDex_CONTACT_US_URL");
    }

    public String getPrivacyDetailsURL() {
        return get("PeldaDex_PRIVACY_DETAILS_URL");
    }

    public String getReportGetUrl() {
        return get("PeldaDex_REPORT_GET_URL");
    }

    public String getReportPostUrl() {
        return get("PeldaDex_REPORT_POST_URL");
    }

    public String getReportHost() {
        return get("PeldaDex_REPORT_HOST");
    }

    public long getOneTrackAppId() {
        return getLong("PeldaDex_ONETRACK_APPID");
    }

    public String getOneTrackChannel() {
        return get("PeldaDex_ONETRACK_CHANNEL");
    }

    public long getToutiaoAid() {
        return getLong("PeldaDex_TOUTIAO_AID");
    }

    public String getToutiaoChannel() {
        return get("PeldaDex_TOUTIAO_CHANNEL");
    }

    public long getGDTActionSetID() {
        return getLong("PeldaDex_GDT_ACTION_SET_ID");
    }

    public String getGDTAppSecretKey() {
        return get("PeldaDex_GDT_APP_SECRET_KEY");
    }
}
