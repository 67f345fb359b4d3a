/*
 * Holds the outcome of a login check. It is either a success carrying user and SDK IDs, names,
 * token, extension, timestamp and account flags, or a failure carrying only a code.
 * parseAuthResult turns the auth server's JSON into one of these and never returns null, so
 * callers test isSuc and getCode. The SDK user session is filled in afterwards by the caller.
 * toString renders every field except that session as a JSON string.
 */
package com.peldadex.sdk.verify;

import android.text.TextUtils;

import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.utils.JsonParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UToken {

    /**
     * Only the full constructor or setSuc makes this true; every failure path leaves it false.
     */
    private boolean suc = false;
    /**
     * Holds the server's state after parsing, 1 on success, or -1 for empty, non-JSON or
     * incomplete replies.
     */
    private int code;
    private String userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;
    private String timestamp;

    private boolean isTouristAccount;
    private boolean isSdkTouristAccount;

    private boolean isFirstLogin;

    /**
     * Set separately from parsing and not included in toString.
     */
    private String sdkUserSession;

    public UToken() {
    }

    /**
     * Marks the token successful but leaves code at 0 and isSdkTouristAccount at false;
     * parseAuthResult sets the code afterwards.
     */
    public UToken(String userID, String sdkUserID, String username, String sdkUsername,
                  String token, String extension, String timestamp, boolean isTouristAccount, boolean isFirstLogin) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
        this.timestamp = timestamp;
        this.suc = true;
        this.isTouristAccount = isTouristAccount;
        this.isFirstLogin = isFirstLogin;
    }

    /**
     * Failure constructor; -1 is used for local parse failures, and other values carry the
     * server's state.
     */
    public UToken(int code) {
        this.code = code;
        this.suc = false;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }
    
    public String getSdkUserSession() {
        return sdkUserSession;
    }

    public void setSdkUserSession(String sdkUserSession) {
        this.sdkUserSession = sdkUserSession;
    }
    
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isTouristAccount() {
        return isTouristAccount;
    }

    public void setTouristAccount(boolean touristAccount) {
        isTouristAccount = touristAccount;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSdkTouristAccount() {
        return isSdkTouristAccount;
    }

    public void setSdkTouristAccount(boolean sdkTouristAccount) {
        isSdkTouristAccount = sdkTouristAccount;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    /**
     * 解释用户认证结果
     */
    public static UToken parseAuthResult(String authResult) {
        // Null or empty input gives code -1 without attempting to parse.
        if (authResult == null || TextUtils.isEmpty(authResult)) {
            return new UToken(-1);
        }
        try {
            JSONObject json = new JSONObject(authResult);
            // getInt throws when state is missing or not numeric, which ends in the -1 failure
            // below.
            int code = json.getInt("state");
            if (code != 1) {
                Log.d("PeldaDexSDK", "auth failed. the state is " + code);
                return new UToken(code);
            }
            JSONObject dataJson = json.getJSONObject("data");
            String sdkName;
            String ext;
            // sdkUserName and extension are optional and become "" when absent. userID, sdkUserID,
            // username and token are required, and a missing one throws into the -1 path.
            try {
                sdkName = dataJson.getString("sdkUserName");
            } catch (Exception e) {
                sdkName = "";
                e.printStackTrace();
            }
            try {
                ext = dataJson.getString("extension");
            } catch (Exception e) {
                ext = "";
                e.printStackTrace();
            }
            // A missing timestamp becomes "" instead of failing.
            String timestamp = dataJson.optString("timestamp");
            // userID is read as a long and turned into text, so a numeric 123 becomes "123".
            UToken uToken = new UToken(dataJson.getLong("userID") + "", dataJson.getString("sdkUserID"),
                    dataJson.getString("username"), sdkName, dataJson.getString("token"), ext,
                    timestamp, JsonParseUtil.getBoolean(dataJson, "isTouristAccount"),
                    JsonParseUtil.getBoolean(dataJson, "isFirstLogin"));
            // Success always carries code 1 here, since other states returned earlier.
            uToken.setCode(code);
            return uToken;
        } catch (JSONException e) {
            e.printStackTrace();
            return new UToken(-1);
        }
    }

    @Override
    public String toString() {
        // With org.json, putting a null value removes the key, so unset string fields are left out
        // of the output instead of appearing as null.
        JSONObject object = new JSONObject();
        try {
            object.put("code", this.code);
            object.put("suc", this.suc);
            object.put("userID", this.userID);
            object.put("sdkUserID", this.sdkUserID);
            object.put("username", this.username);
            object.put("sdkUsername", this.sdkUsername);
            object.put("token", this.token);
            object.put("extension", this.extension);
            object.put("timestamp", this.timestamp);
            object.put("isTouristAccount", this.isTouristAccount);
            object.put("isSdkTouristAccount", this.isSdkTouristAccount);
            object.put("isFirstLogin", this.isFirstLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
