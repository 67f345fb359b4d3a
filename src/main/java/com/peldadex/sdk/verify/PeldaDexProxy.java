/*
 * Builds and sends the signed HTTP requests used for login verification, order creation, payment
 * confirmation, role reporting and privacy submission. Server URLs, app identity, channel values
 * and the app key all come from the PeldaDexSDK singleton. Most requests are a map of string
 * fields plus device fields from ReporterUtils and a lowercase MD5 signature over selected values
 * followed by the app key. Because the signed string is built separately from the map, a field
 * change must be made in both. Responses are JSON whose integer state must be 1, except
 * completePay, which expects the body SUCCESS, and submitPrivacyParams, which expects code 200.
 */
package com.peldadex.sdk.verify;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PeldaDexProxy {

    /**
     * Hashes the JSON body's own text with MD5 and sends that hash as the signature query
     * parameter on a synchronous JSON POST.
     */
    public static boolean submitPrivacyParams(JSONObject params) {
        // The hash covers params.toString(), so it depends on the exact serialized text and key
        // order of this JSONObject at call time.
        String sign = EncryptUtils.md5(params.toString());
        String res = PeldaDexHttpUtils.synJsonPost(
                "https://api.example/scorpio-msg/api/msg/privacy/v1/user" + "?signature=" + sign, params);
        try {
            JSONObject json = new JSONObject(res);
            // optInt yields 0 when code is absent, so a missing code, any other value or a
            // non-JSON body all end in false.
            int statusCode = json.optInt("code");
            if (statusCode == 200) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据SDK返回的extension获取用户认证结果
     *
     * @param extension ext为sdk登录后获取的内容
     */
    @SuppressLint("DefaultLocale")
    public static UToken auth(String extension) {
        // Sends the login extension to the auth URL and turns the reply into a UToken. Any
        // exception gives UToken(-1) rather than null, and parseAuthResult never returns null, so
        // callers always receive an object and must check isSuc or getCode.
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("appID", PeldaDexSDK.getInstance().getAppID() + "");
            params.put("channelID", PeldaDexSDK.getInstance().getCurrChannel() + "");
            params.put("subChannelID", PeldaDexSDK.getInstance().getSubChannel() + "");
            params.put("extension", extension);
            params.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode());
            // 设备信息
            params.put("deviceID", ReporterUtils.getDeviceId());
            params.put("androidId", ReporterUtils.getAndroidId());
            params.put("lang", ReporterUtils.getLang());
            params.put("location", ReporterUtils.getLocation());
            params.put("ua", ReporterUtils.getUaWithURLEncode());
            params.put("uuid", ReporterUtils.getUuid());
            params.put("deviceInfo", ReporterUtils.getDeviceInfo());
            params.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId());

            // Only appID, channelID and extension are signed, concatenated with no separators and
            // with the app key appended. For example, appID 7, channel 3 and extension
            // {"token":"x"} hash the text appID=7channelID=3extension={"token":"x"} followed by
            // the key. Device fields, subChannelID and sdkVersionCode are sent but not signed.
            StringBuilder sing_str = new StringBuilder();
            sing_str.append("appID=");
            sing_str.append(PeldaDexSDK.getInstance().getAppID() + "");
            sing_str.append("channelID=");
            sing_str.append(PeldaDexSDK.getInstance().getCurrChannel());
            sing_str.append("extension=");
            sing_str.append(extension);
            sing_str.append(PeldaDexSDK.getInstance().getAppKey());

            String md5Sign = EncryptUtils.md5(sing_str.toString()).toLowerCase();
            params.put("sign", md5Sign);

            String resp = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getAuthURL(), params);
            Log.d("PeldaDexSDK", "The sign is " + md5Sign + " The auth result is " + resp);
            // A state other than 1 comes back as a failed UToken holding that state, not as an
            // exception.
            UToken uToken = UToken.parseAuthResult(resp);
            if (null != uToken) {
                try {
                    // The extension is parsed as JSON and its token field becomes the SDK user
                    // session. If the extension is not JSON, the error is swallowed and the token
                    // is returned without a session.
                    JSONObject jsonObject = new JSONObject(extension);
                    uToken.setSdkUserSession(jsonObject.optString("token"));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return uToken;
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "xmgameserver auth exception.", e);
            e.printStackTrace();
            return new UToken(-1);
        }
    }

    /**
     * 提交订阅游戏信息到小米服务器(产生订阅订单)
     *
     * @param params 订阅游戏信息
     * @return 小米服务器订阅订单
     */
    public static UOrder getSubscribeOrder(PayParams params) {

        // Subscription orders use the same fields, signature and URL as an ordinary order.
        return getOrder(params);
    }

    /**
     * 提交取消订阅游戏信息到小米服务器(产生取消订阅订单)
     *
     * @param params 取消订阅游戏信息
     * @return 小米服务器取消订阅订单
     */
    public static UOrder getUnsubscribeOrder(Map<String, String> params) {

        String resp = PeldaDexHttpUtils.httpPost("", new HashMap<String, String>());
        Log.d("PeldaDexSDK", "The order result is " + resp);
        // Parsed like any order reply, so anything but state 1 gives null.
        return parseOrderResult(resp);

    }

    /**
     * 提交游戏支付信息到小米订单服务器(产生订单)
     *
     * @param params 支付信息
     * @return 小米订单信息（包含小米服务器订单ID）
     */
    public static UOrder getOrder(PayParams params) {
        // Returns the parsed UOrder. It returns null when there is no login token outside
        // single-game mode, when the state is not 1, or on any exception.
        try {

            UToken uToken = PeldaDexSDK.getInstance().getUToken();
            // In single-game mode a missing token is allowed, and the user ID is sent as "0" both
            // here and in the signature.
            if (uToken == null && !PeldaDexSDK.getInstance().isSingleGame()) {
                Log.e("PeldaDexSDK", "The user not logined. the token is null");
                return null;
            }

            // Routing the price through Double.toString into BigDecimal multiplies its decimal
            // text exactly. So 0.29 gives 29 cents, where plain double arithmetic gives 28.999...
            // and truncates to 28. intValue still drops any fraction left over: 0.005 gives 0.
            int money = new BigDecimal(Double.toString(params.getPrice()))
                    .multiply(new BigDecimal(Integer.toString(100))).intValue();

            Map<String, String> uParams = new HashMap<String, String>();
            uParams.put("userID", uToken == null ? "0" : uToken.getUserID() + "");
            uParams.put("productID", params.getProductId());
            uParams.put("productName", params.getProductName());
            uParams.put("productDesc", params.getProductDesc());
            uParams.put("money", money + "");
            uParams.put("currency", params.getCurrencyType());
            uParams.put("roleID", params.getRoleId() == null ? "" : params.getRoleId());
            uParams.put("roleName", params.getRoleName());
            uParams.put("roleLevel", params.getRoleLevel() + "");
            uParams.put("serverID", params.getServerId());
            uParams.put("serverName", params.getServerName());
            uParams.put("extension", params.getExtension());
            uParams.put("notifyUrl", params.getPayNotifyUrl());
            uParams.put("gameOrderId", params.getGameOrderId());
            // 设备信息
            uParams.put("deviceID", ReporterUtils.getDeviceId());
            uParams.put("androidId", ReporterUtils.getAndroidId());
            uParams.put("lang", ReporterUtils.getLang());
            uParams.put("location", ReporterUtils.getLocation());
            uParams.put("ua", ReporterUtils.getUaWithURLEncode());
            uParams.put("uuid", ReporterUtils.getUuid());
            uParams.put("channelID", PeldaDexSDK.getInstance().getCurrChannel() + "");
            // These two fields are sent only in single-game mode, matching the single-game branch
            // in generateSign.
            if (PeldaDexSDK.getInstance().isSingleGame()) {
                uParams.put("appID", PeldaDexSDK.getInstance().getAppID() + "");
                uParams.put("subChannelID", PeldaDexSDK.getInstance().getSubChannel() + "");
            }

            uParams.put("signType", "md5");

            // The signature is computed from PayParams, not from uParams, so any change to a value
            // put into the map must be mirrored in generateSign.
            uParams.put("sign", generateSign(uToken, params, PeldaDexSDK.getInstance().getCurrChannel()));

            uParams.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode());


            String resp = PeldaDexHttpUtils.httpPost(PeldaDexSDK.getInstance().getOrderURL(), uParams);
            Log.d("PeldaDexSDK", "The order result is " + resp);
            return parseOrderResult(resp);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public static boolean completePay(PayParams params) {
        // Returns true only when the body equals SUCCESS, ignoring case. Null params, any other
        // body or an exception give false.
        if (params == null) {
            return false;
        }
        try {
            // nanoTime counts from an arbitrary origin, so t acts as a per-call value rather than
            // a wall-clock time. The same string goes into both the map and the signed text.
            String t = System.nanoTime() + "";

            Map<String, String> uParams = new HashMap<String, String>();
            uParams.put("appID", PeldaDexSDK.getInstance().getAppID() + "");
            uParams.put("channelID", PeldaDexSDK.getInstance().getCurrChannel() + "");
            uParams.put("orderID", params.getOrderID());
            uParams.put("channelOrderID", params.getChannelOrderID() == null ? "" : params.getChannelOrderID());
            // 设备信息
            uParams.put("deviceID", ReporterUtils.getDeviceId());
            uParams.put("androidId", ReporterUtils.getAndroidId());
            uParams.put("lang", ReporterUtils.getLang());
            uParams.put("location", ReporterUtils.getLocation());
            uParams.put("ua", ReporterUtils.getUaWithURLEncode());
            uParams.put("uuid", ReporterUtils.getUuid());
            uParams.put("t", t);

            // With a null channel order ID the signed text reads
            // appID=7channelID=3orderID=O1channelOrderID=t=123 followed by the key. There are no
            // separators, and the empty value is written exactly as the map sends it.
            StringBuilder sing_str = new StringBuilder();
            sing_str.append("appID=");
            sing_str.append(PeldaDexSDK.getInstance().getAppID() + "");
            sing_str.append("channelID=");
            sing_str.append(PeldaDexSDK.getInstance().getCurrChannel());
            sing_str.append("orderID=");
            sing_str.append(params.getOrderID());
            sing_str.append("channelOrderID=");
            sing_str.append(params.getChannelOrderID() == null ? "" : params.getChannelOrderID());
            sing_str.append("t=");
            sing_str.append(t);
            sing_str.append(PeldaDexSDK.getInstance().getAppKey());

            String md5Sign = EncryptUtils.md5(sing_str.toString()).toLowerCase();
            uParams.put("sign", md5Sign);

            String resp = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getPayCompleteURL(), uParams);
            Log.d("PeldaDexSDK", "completePay the sign is " + md5Sign + " The http get result is " + resp);
            if ("SUCCESS".equalsIgnoreCase(resp)) {
                return true;
            }
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "xmgameserver completePay exception.", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the order signature. Fixed-order key=value pairs are joined by &, null strings become
     * empty, and money is in cents computed as in getOrder. The app key is appended with no
     * separator. The whole text is URL-encoded as UTF-8 before MD5, so the hash is of the encoded
     * form, where a space becomes + and & becomes %26.
     */
    @SuppressLint("DefaultLocale")
    private static String generateSign(UToken uToken, PayParams params, int currChannel)
            throws UnsupportedEncodingException {
        // 签名
        int money = new BigDecimal(Double.toString(params.getPrice())).multiply(new BigDecimal(Integer.toString(100)))
                .intValue();
        StringBuilder sb = new StringBuilder();
        sb.append("userID=").append(uToken == null ? "0" : uToken.getUserID() + "");
        sb.append("&");
        sb.append("productID=").append(params.getProductId() == null ? "" : params.getProductId());
        sb.append("&");
        sb.append("productName=").append(params.getProductName() == null ? "" : params.getProductName());
        sb.append("&");
        sb.append("productDesc=").append(params.getProductDesc() == null ? "" : params.getProductDesc());
        sb.append("&");
        sb.append("money=").append(money);
        sb.append("&");
        sb.append("roleID=").append(params.getRoleId() == null ? "" : params.getRoleId());
        sb.append("&");
        sb.append("roleName=").append(params.getRoleName() == null ? "" : params.getRoleName());
        sb.append("&");
        sb.append("roleLevel=").append(params.getRoleLevel());
        sb.append("&");
        sb.append("serverID=").append(params.getServerId() == null ? "" : params.getServerId());
        sb.append("&");
        sb.append("serverName=").append(params.getServerName() == null ? "" : params.getServerName());
        sb.append("&");
        sb.append("extension=").append(params.getExtension() == null ? "" : params.getExtension());
        // notifyUrl is signed only when non-empty, while getOrder always puts it into the map.
        if (!TextUtils.isEmpty(params.getPayNotifyUrl())) {
            sb.append("&");
            sb.append("notifyUrl=").append(params.getPayNotifyUrl());
        }
        // In single-game mode appID and channelID are added here, and subChannelID is added only
        // when it is above 0. The string therefore carries channelID twice, because the pair below
        // is always appended.
        if (PeldaDexSDK.getInstance().isSingleGame()) {
            sb.append("&");
            sb.append("appID=").append(PeldaDexSDK.getInstance().getAppID() + "");
            sb.append("&");
            sb.append("channelID=").append(PeldaDexSDK.getInstance().getCurrChannel() + "");
            if (PeldaDexSDK.getInstance().getSubChannel() > 0) {
                sb.append("&");
                sb.append("subChannelID=").append(PeldaDexSDK.getInstance().getSubChannel() + "");
            }
        }
        sb.append("&");
        sb.append("channelID=").append(currChannel);
        sb.append(PeldaDexSDK.getInstance().getAppKey());
        // A thrown UnsupportedEncodingException reaches getOrder's catch, which returns null.
        String encoded = URLEncoder.encode(sb.toString(), "UTF-8");

        String mSign = EncryptUtils.md5(encoded).toLowerCase();
        Log.d("PeldaDexSDK", "The getOrderID sign is " + mSign);

        return mSign;
    }

    /**
     * Expects {state, data:{orderID, extension}}. A state other than 1, a missing data object or
     * orderID, or a non-JSON body gives null. A missing extension becomes "".
     */
    private static UOrder parseOrderResult(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            int code = json.getInt("state");
            if (code != 1) {
                Log.d("PeldaDexSDK", "get order failed. the state is " + code);
                return null;
            }

            JSONObject dataJson = json.getJSONObject("data");
            return new UOrder(dataJson.getString("orderID"), dataJson.optString("extension",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports the current role and server through a GET. Nothing is returned; success is only
     * logged, and a failed state or non-JSON reply is dropped. Like getOrder, it stops early when
     * there is no token outside single-game mode.
     */
    public static void submitGameRoleProfile(String roleId, String roleName, String serverId, String serverName, String roleLevel) {

        UToken uToken = PeldaDexSDK.getInstance().getUToken();
        if (uToken == null && !PeldaDexSDK.getInstance().isSingleGame()) {
            Log.e("PeldaDexSDK", "The user not logined. the token is null");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", uToken == null ? "0" : uToken.getUserID() + "");
        params.put("channelID", PeldaDexSDK.getInstance().getCurrChannel() + "");
        params.put("appID", PeldaDexSDK.getInstance().getAppID() + "");
        params.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId() + "");
        // Without a token, as in single-game mode, the token is sent empty and the user ID as "0".
        params.put("token", uToken == null ? "" : uToken.getToken() + "");
        params.put("subChannelID", PeldaDexSDK.getInstance().getSubChannel() + "");
        params.put("roleId", roleId + "");
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        String resp = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getAddServerDistrictRoleURL(), params, true);
        try {
            JSONObject json = new JSONObject(resp);
            int code = json.getInt("state");
            if (code != 1) {
                return;
            } else {
                Log.d("PeldaDexSDK", "add game role info success!!!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
