package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IShare;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.ShareParams;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.utils.PluginParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * The share plugin of the osdk channel: shares a link (10010) or a photo (10020) through one of
 * the share plugins the channel server's plugin list names. It offers the three kinds only where
 * the channel has a share plugin.
 */
public class ShareProxy implements IShare {

    private static final int TYPE_LINK = 10010;
    private static final int TYPE_PHOTO = 10020;

    /** A photo where the params name an image, else a link. */
    @Override
    public void share(ShareParams params) {
        boolean photo = params.getImageName() != null || params.getImagePath() != null;
        share(photo ? TYPE_PHOTO : TYPE_LINK, params);
    }

    @Override
    public void shareLink(ShareParams params) {
        share(TYPE_LINK, params);
    }

    @Override
    public void sharePhoto(ShareParams params) {
        share(TYPE_PHOTO, params);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.asList("share", "shareLink", "sharePhoto").contains(methodName) && !channels().isEmpty();
    }

    private static Set<Integer> channels() {
        PluginParams plugins = MiGameSdk.getInstance().getPluginParams();
        return plugins == null ? Collections.<Integer>emptySet() : plugins.getSharePlugins().keySet();
    }

    private void share(int type, ShareParams params) {
        com.xiaomi.mgp.sdk.presenter.ShareProxy.getInstance().share(PeldaDexSDK.getInstance().getContext(),
                channels().iterator().next(), new MiGameShareParams(type, params.getTitle(), params.getDesc(),
                        params.getUrl(), params.getImageName(), params.getImagePath()));
    }
}
