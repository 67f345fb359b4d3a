/*
 * Center screen actions: switch account, or open a plugin module by id. Both need the activity.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

public interface ICenterPresenter {

    void changeAccount(Activity activity);

    void openPluginsModule(Activity activity, int moduleId);
}
