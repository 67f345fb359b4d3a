/*
 * Routes each user-account call of the SDK (login, logout, account center, gift codes, real-name
 * registration and so on) through one shared instance to an IUser plugin. init() must run first:
 * it asks PluginFactory for the user plugin and falls back to SimpleDefaultUser when none is
 * returned. Until init() has run, userPlugin is null and each forwarding method returns without
 * effect, or returns false for the boolean ones.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IUser;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.impl.SimpleDefaultUser;
import com.peldadex.sdk.log.Log;

public class PeldaDexUser {

    private static PeldaDexUser instance;

    private IUser userPlugin;

    /**
     * Creates the instance on the first call and hands back that same object afterwards; there is
     * no locking around the null check.
     */
    public static PeldaDexUser getInstance() {
        if (instance == null) {
            instance = new PeldaDexUser();
        }
        return instance;
    }

    public void init() {
        // 1 = user plugin type
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
        // After this fallback userPlugin is non-null, so once init() returns normally the null
        // guards below no longer skip any call.
        if (userPlugin == null) {
            userPlugin = new SimpleDefaultUser();
        }
    }

    public void generateVisitor() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.generateVisitor();
    }

    public void linkUser() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.linkUser();
    }

    public void acquireAccountMessage(IAcquireAccountListener accountListener) {
        if (userPlugin == null) {
            return;
        }

        userPlugin.acquireAccountMessage(accountListener);
    }

    public void exit() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.exit();
    }

    public void login() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.login();
    }

    /**
     * Calls the plugin's exit(), the same call that exit() makes.
     */
    public void logout() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.exit();
    }

    public void loginCustom(String params) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.loginCustom(params);
    }

    public void signInUser(UserExtraData userExtraData, boolean auto) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.signInUser(userExtraData, auto);
    }

    public void switchLogin() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.switchLogin();
    }

    public void openUserCenter() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.openUserCenter();
    }

    public boolean showAccountCenter() {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.showAccountCenter();
    }

    public void queryProducts() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.queryProducts();
    }

    public void queryAntiAddiction() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.queryAntiAddiction();
    }

    public void postGiftCode(String code) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.postGiftCode(code);
    }

    public void realNameRegister() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.realNameRegister();
    }


    /**
     * Logs an error and drops userExtraData; nothing reaches the plugin.
     */
    public void submitExtraData(UserExtraData userExtraData) {
        Log.e("PeldaDexSDK","no longer support for submit extra method!!!");
    }

    /**
     * Asks the plugin whether it handles the named method, and gives false before init().
     */
    public boolean isSupport(String method) {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.isSupportMethod(method);
    }

}
