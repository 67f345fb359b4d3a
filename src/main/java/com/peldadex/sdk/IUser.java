package com.peldadex.sdk;

import com.peldadex.sdk.base.IAcquireAccountListener;

/**
 * 用户插件: what PeldaDexUser forwards to. isSupportMethod tells which of the optional methods
 * (generateVisitor, linkUser, logout, exit, loginCustom, openUserCenter, showAccountCenter) the
 * plugin offers, and "init" whether it reports the init result itself.
 */
public interface IUser {

    void login();

    void loginCustom(String params);

    void switchLogin();

    void signInUser(UserExtraData userExtraData, boolean isTourist);

    void generateVisitor();

    void linkUser();

    /** Hands the message of the channel account to bind a tourist to. */
    void acquireAccountMessage(IAcquireAccountListener accountListener);

    void exit();

    void openUserCenter();

    boolean showAccountCenter();

    void queryProducts();

    void queryAntiAddiction();

    void postGiftCode(String code);

    void realNameRegister();

    boolean isSupportMethod(String methodName);
}
