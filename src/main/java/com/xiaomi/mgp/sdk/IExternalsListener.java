/*
 * Callback contract for external entry Activities; MiGameSdk passes each event to every listener
 * in its list, in list order.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 外部入口Activity（如微信回调页）的事件监听，MiGameSdk 将事件转给每个监听者
 */
public interface IExternalsListener {

    void onExternalActivityCreate(Activity activity);

    void onExternalActivityNewIntent(Activity activity, Intent intent);

    void onExternalCallback(Activity activity, Bundle bundle);
}
