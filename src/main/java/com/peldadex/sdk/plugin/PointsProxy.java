/*
 * Connects the SDK's lifecycle and event hooks to the reporters kept by ReportSDK. onInit asks the
 * server which ad channel to report to, unless the sub-channel is 0 or there is no network.
 * setupConfigs turns the answer into a ReportConfigs: 4 adds the aid and channel used by
 * TTReporter, 112 adds the action-set ID and secret key used by GDTReporter, and any other value,
 * including the -1 used on every failure, keeps only the shared base settings. Register, login,
 * purchase, logout and custom events then go through ReportUtils, while pause, resume and destroy
 * go straight to ReportSDK.
 */
package com.peldadex.sdk.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.peldadex.sdk.IPoint;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.UrlConstants;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.manager.IdentifierManager;
import com.peldadex.sdk.plugin.utils.ReportConfigs;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.verify.UToken;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsProxy implements IPoint {
    /**
     * Server adChannelId values that select extra reporter settings in setupConfigs; any other
     * value falls back to the shared base.
     */
    private static final int POINT_CHANNEL_TT = 4;
    private static final int POINT_CHANNEL_GDT = 112;

    @Override
    public void onInit() {
        //请求接口，获取配置信息
        Log.d("PeldaDexSDK", "start call onInit");
        // Sub-channel 0 skips the server call and goes straight to the base configuration.
        if (PeldaDexSDK.getInstance().getSubChannel() == 0) {
            Log.d("PeldaDexSDK", "PointsProxy do not need to fetchConfigsData");
            setupConfigs(-1);
            return;
        }

        // With no network, the base configuration is set up at once and no request is made.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(PeldaDexSDK.getInstance().getContext())) {
            Log.e("PeldaDexSDK", "PointsProxy network can not be used please check");
            setupConfigs(-1);
            return;
        }

        long appID = PeldaDexSDK.getInstance().getAppID();
        int channelID = PeldaDexSDK.getInstance().getCurrChannel();
        int subChannelID = PeldaDexSDK.getInstance().getSubChannel();
        // The config description ID must be a decimal integer string; otherwise Integer.valueOf
        // throws NumberFormatException, which onInit does not catch.
        int channelConfigDescId = Integer.valueOf(PeldaDexSDK.getInstance().getChannelConfigDescId());
        String sdkVersionCode = String.valueOf(100010);
        String osVersion = ReporterUtils.acquireOSVersion();
        String device = ReporterUtils.acquireDeviceName();
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String wifiName = getSSID(PeldaDexSDK.getInstance().getContext());
        String androidID = ReporterUtils.acquireAndroidID(PeldaDexSDK.getInstance().getApplication());
        String macAddress = ReporterUtils.acquireMacAddress(PeldaDexSDK.getInstance().getApplication());
        String did = ReporterUtils.acquireDeviceId(PeldaDexSDK.getInstance().getApplication());
        String sydid = ReporterUtils.acquireUniqueID(PeldaDexSDK.getInstance().getApplication());
        String oaid = IdentifierManager.getOAID(PeldaDexSDK.getInstance().getApplication());

        // Every value is sent as a string; org.json's put removes the key for a null value, so an
        // identifier helper returning null leaves that field out.
        JSONObject params = new JSONObject();
        try {
            params.put("appID", String.valueOf(appID));
            params.put("channelID", String.valueOf(channelID));
            params.put("subChannelID", String.valueOf(subChannelID));
            params.put("channelConfigDescId", String.valueOf(channelConfigDescId));
            params.put("sdkVersionCode", sdkVersionCode);
            params.put("extension", "");
            params.put("deviceType", "android");
            params.put("osVersion", osVersion);
            params.put("device", device);
            params.put("manufacturer", manufacturer);
            params.put("wifiName", wifiName);
            params.put("androidId", androidID);
            params.put("mac", macAddress);
            params.put("sydid", sydid);
            params.put("oaid", oaid);
            params.put("did", did);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("PeldaDexSDK", "PointProxy setup default configs for exception-->" + e.toString());
            setupConfigs(-1);
        }

        PeldaDexHttpUtils.postEnc(UrlConstants.getAdsConfigsUrl(), params, new OnConfigsChangedListener() {

            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                Log.e("PeldaDexSDK", "PointProxy fetch onSuccess --->" + data.toString());
                try {
                    int adChannelId = data.getInt("adChannelId");
                    String initSession = data.getString("initSession");
                    // Both fields are read before setupConfigs runs, so a reply missing either one
                    // falls back to the base configuration (-1) instead of applying the channel.
                    setupConfigs(adChannelId);
                    // The session string is kept in shared preferences under pointSession.
                    SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext()).putString("pointSession", initSession);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("PeldaDexSDK", "PointProxy setup default configs for exception-->" + e.toString());
                    setupConfigs(-1);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("PeldaDexSDK", "PointProxy setup default configs for exception-->" + e.toString());
                    setupConfigs(-1);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("PeldaDexSDK", "PointProxy fetch onFailed --->" + msg);
                setupConfigs(-1);
            }
        }, true);
    }

    /**
     * Every branch passes the SDK app ID and app key plus the shared base settings, and
     * ReportSDK.init builds no reporters if either of the first two is empty. For example,
     * adChannelId 112 gives the base fields plus the action-set ID and secret key, so ReportSDK
     * also adds GDTReporter when both are non-empty.
     */
    private void setupConfigs(int adChannelId) {
        Log.d("PeldaDexSDK", "start call onInit --> configsType=" + adChannelId);
        ReportConfigs configs = null;
        // String.valueOf on a long is never empty, so only an empty or null app key can stop
        // ReportSDK.init here.
        String appId = String.valueOf(PeldaDexSDK.getInstance().getAppID());
        String apiKey = PeldaDexSDK.getInstance().getAppKey();
        if (adChannelId == POINT_CHANNEL_TT) {
            configs = new ReportConfigs.Builder(appId, apiKey)
                    .setOneTrackAppId(String.valueOf(PeldaDexSDK.getInstance().getOneTrackAppId()))
                    .setOneTrackChannel(PeldaDexSDK.getInstance().getOneTrackChannel())
                    .setToutiaoAid(String.valueOf(PeldaDexSDK.getInstance().getToutiaoAid()))
                    .setToutiaoChannel(PeldaDexSDK.getInstance().getToutiaoChannel())
                    .create();

            //配置Application Id、AppKey 和点量上报的渠道信息
            ReportSDK.getInstance().init(PeldaDexSDK.getInstance().getApplication(), configs);
        } else if (adChannelId == POINT_CHANNEL_GDT) {
            configs = new ReportConfigs.Builder(appId, apiKey)
                    .setOneTrackAppId(String.valueOf(PeldaDexSDK.getInstance().getOneTrackAppId()))
                    .setOneTrackChannel(PeldaDexSDK.getInstance().getOneTrackChannel())
                    .setGDTActionSetID(String.valueOf(PeldaDexSDK.getInstance().getGDTActionSetID()))
                    .setGDTAppSecretKey(PeldaDexSDK.getInstance().getGDTAppSecretKey())
                    .create();
            //配置Application Id、AppKey 和点量上报的渠道信息
            ReportSDK.getInstance().init(PeldaDexSDK.getInstance().getApplication(), configs);
        } else {
            configs = new ReportConfigs.Builder(appId, apiKey)
                    .setOneTrackAppId(String.valueOf(PeldaDexSDK.getInstance().getOneTrackAppId()))
                    .setOneTrackChannel(PeldaDexSDK.getInstance().getOneTrackChannel())
                    .create();
            //配置Application Id、AppKey 和点量上报的渠道信息
            ReportSDK.getInstance().init(PeldaDexSDK.getInstance().getApplication(), configs);
        }
    }

    private static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Strips the double quotes WifiInfo puts around names it can decode as UTF-8, so "\"Home\""
     * becomes Home. A name without both quotes is returned as read, and a null SSID becomes an
     * empty string.
     */
    private static String getSSID(Context context) {
        WifiInfo info = ((WifiManager) context.getSystemService(
                Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = info.getSSID() == null ? "" : info.getSSID();

        if (!TextUtils.isEmpty(ssid) && ssid.charAt(0) == '"' &&
                ssid.charAt(ssid.length() - 1) == '"') {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onRegister(UToken token, boolean result) {
        Log.d("PeldaDexSDK", "PointsProxy start call onRegister");
        // A null token means nothing is reported; otherwise the register result is reported even
        // when it is false.
        if (token == null) {
            return;
        }
        String userId = token.getUserID();
        ReportUtils.reportRegister(userId, result);
    }

    @Override
    public void onLoginStart() {
        Log.d("PeldaDexSDK", "PointsProxy start call onLoginStart");
    }

    @Override
    public void onLoginFinished(UToken token, boolean result) {
        Log.d("PeldaDexSDK", "PointsProxy start call onLoginFinished");
        // Login is reported for both outcomes; userId stays null when the token is missing or not
        // successful.
        String userId = null;
        if (token != null && token.isSuc()) {
            userId = token.getUserID();
        }
        ReportUtils.reportLogin(userId, result);
    }

    @Override
    public void onLinkUser(String username) {
        Log.d("PeldaDexSDK", "PointsProxy start call onLinkUser");
        // do nothing
    }

    @Override
    public void onLinkUserFinished(UToken token, boolean result) {
        //do nothing
        Log.d("PeldaDexSDK", "PointsProxy start call onLinkUser");
    }

    @Override
    public void onPurchaseStart() {
        Log.d("PeldaDexSDK", "PointsProxy start call onPurchaseStart");
    }

    @Override
    public void onPurchaseFinished(PayParams data, boolean result) {
        Log.d("PeldaDexSDK", "PointsProxy start call onPurchaseFinished");
        // The price goes through Double.toString into BigDecimal, so the decimal text is scaled
        // exactly: 0.29 gives 29 cents, whereas 0.29 * 100 in double arithmetic is
        // 28.999999999999996 and would truncate to 28. intValue then drops any remaining fraction,
        // so 1.005 becomes 100.
        BigDecimal totalCent = new BigDecimal(Double.toString(data.getPrice()))
                .multiply(new BigDecimal(Integer.toString(100)));
        int amountCents = totalCent.intValue();
        // The channel argument is always the literal "sdk".
        ReportUtils.reportPurchase(data.getProductDesc(), data.getProductName(), data.getProductId()
                , data.getBuyNum(), "sdk"
                , data.getCurrencyType(), amountCents, data.getOrderID(), result);
    }

    @Override
    public void onLogout() {
        Log.d("PeldaDexSDK", "PointsProxy start call onLogout");
        ReportUtils.reportQuit();
    }

    @Override
    public void reportCustom(String reportType, JSONObject json) {
        Log.d("PeldaDexSDK", "PointsProxy start call reportCustom");
        ReportUtils.reportCustom(reportType, json);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports no optional method as supported, whatever the name.
        return false;
    }


    @Override
    public void onPause() {
        Log.d("PeldaDexSDK", "PointsProxy start call onPause");
        // These lifecycle calls reach ReportSDK's package-private methods, which loop over
        // whatever list the last successful init left; before any init that list is empty.
        ReportSDK.getInstance().onPause();
    }

    @Override
    public void onResume() {
        Log.d("PeldaDexSDK", "PointsProxy start call onResume");
        ReportSDK.getInstance().onResume();
    }

    @Override
    public void onDestory() {
        Log.d("PeldaDexSDK", "PointsProxy start call onDestory");
        ReportSDK.getInstance().onDestory();
    }

    /**
     * Callback passed to PeldaDexHttpUtils.postEnc for the config request; onInit's implementation
     * sets up a configuration on either path.
     */
    public interface OnConfigsChangedListener {

        void onSuccess(final int code, final JSONObject data, final String msg);

        void onFailed(final int code, final String msg);

    }
}
