/*
 * Listener for the user flow: the start and finish of login and of account acquisition, a click on
 * a user-center module, and teardown, each with the activity or result data it needs.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;

import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * 用户流程监听（路由器），MiGameSdk 将登录、获取账号、用户中心与销毁事件转给每个监听者
 */
public interface IUserListener {

    void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener usrLoginListener);

    void onLoginUserFinished(int resultCode, int error, MiGameUser miGameUser);

    void onAcquireUserStart(Activity activity);

    void onAcquireUserFinished(int resultCode, int error, MiGameUser miGameUser);

    void onCenterModuleClicked(Activity activity, int moduleId);

    void onDestory();
}
