/*
 * A plugin receives init with the activity, one call per share kind taking MiGameShareParams, and
 * forwarded activity results.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享插件：每个渠道一个，由 PluginParams 按服务端下发的插件列表创建
 */
public interface IShare {

    void init(Activity activity);

    void shareLink(MiGameShareParams shareParams);

    void sharePhoto(MiGameShareParams shareParams);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
