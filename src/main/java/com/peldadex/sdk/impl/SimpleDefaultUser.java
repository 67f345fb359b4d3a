/*
 * Every login path ends in login, which reports code 5 to PeldaDexSDK. Product queries report 5
 * with no products, and the tourist-bind account is built from the visitor id.
 */
package com.peldadex.sdk.impl;

import com.peldadex.sdk.IUser;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user plugin when the settings name none: no channel login. It offers none of the optional
 * methods, and the account it names for a tourist bind is this device's own.
 */
public class SimpleDefaultUser implements IUser {

    @Override
    public void login() {
        Log.e("PeldaDexSDK", "no user plugin can login");
        // Code 5 matches the login-failure code the game's listener receives.
        PeldaDexSDK.getInstance().onResult(5, "unsupport channel jar");
    }

    @Override
    public void loginCustom(String params) {
        login();
    }

    @Override
    public void switchLogin() {
        login();
    }

    @Override
    public void signInUser(UserExtraData userExtraData, boolean isTourist) {
        login();
    }

    @Override
    public void generateVisitor() {
    }

    @Override
    public void linkUser() {
    }

    @Override
    public void acquireAccountMessage(IAcquireAccountListener accountListener) {
        JSONObject account = new JSONObject();
        try {
            account.put("sdkUserID", PeldaDexVisitorID.getVisitorID());
            // The name is the id with a device_ prefix; for example, id ab12 gives device_ab12.
            account.put("sdkUserName", "device_" + PeldaDexVisitorID.getVisitorID());
        } catch (JSONException e) {
            // On a JSON error, the listener still gets the object as built so far.
            e.printStackTrace();
        }
        accountListener.onAcquireAccountResult(account.toString());
    }

    @Override
    public void exit() {
    }

    @Override
    public void openUserCenter() {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void queryProducts() {
        Log.e("PeldaDexSDK", "no user plugin can query products");
        // A null product map, with the same failure code.
        PeldaDexSDK.getInstance().onFetchProductCallback(5, null);
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void postGiftCode(String code) {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // False for every name, even for the methods that exist here as no-ops.
        return false;
    }
}
