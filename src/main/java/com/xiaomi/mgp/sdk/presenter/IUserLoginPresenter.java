/*
 * Login screen actions: log in through a channel, flagging an account switch, or cancel.
 */
package com.xiaomi.mgp.sdk.presenter;

public interface IUserLoginPresenter {

    void onUserLogin(int channelId, boolean isChangeAccount);

    void onUserCancel();
}
