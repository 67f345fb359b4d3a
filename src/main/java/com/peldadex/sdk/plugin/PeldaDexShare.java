/*
 * Passes share calls to the share plugin picked at init. isSupport answers false while no plugin
 * is set.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IShare;
import com.peldadex.sdk.ShareParams;
import com.peldadex.sdk.base.PluginFactory;

/**
 * Facade over the share plugin; callers ask isSupport first.
 */
public class PeldaDexShare {

    private static PeldaDexShare instance;

    /**
     * Null until init runs, and after it when the factory returns no plugin.
     */
    private IShare sharePlugin;

    public static PeldaDexShare getInstance() {
        if (instance == null) {
            instance = new PeldaDexShare();
        }
        return instance;
    }

    public void init() {
        sharePlugin = (IShare) PluginFactory.getInstance().initPlugin(PluginFactory.TYPE_SHARE);
    }

    public boolean isSupport(String method) {
        return sharePlugin != null && sharePlugin.isSupportMethod(method);
    }

    public void share(ShareParams params) {
        // Calls the plugin directly; a true isSupport answer ensures the plugin is set.
        sharePlugin.share(params);
    }

    public void shareLink(ShareParams params) {
        sharePlugin.shareLink(params);
    }

    public void sharePhoto(ShareParams params) {
        sharePlugin.sharePhoto(params);
    }
}
