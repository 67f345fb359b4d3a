/*
 * Acquire screen actions: load its configs, cancel, or acquire a user through a channel,
 * optionally allowing guests.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

public interface IUserAcquirePresenter {

    void onFetchUserAcquireConfigs();

    void onAcquireCancel();

    void onAcquireUser(Activity context, int channelId, boolean supportGuest);
}
