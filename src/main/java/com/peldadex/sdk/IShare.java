package com.peldadex.sdk;

/**
 * 分享插件: what PeldaDexShare forwards to. isSupportMethod tells which of share, shareLink and
 * sharePhoto it offers.
 */
public interface IShare {

    void share(ShareParams params);

    void shareLink(ShareParams params);

    void sharePhoto(ShareParams params);

    boolean isSupportMethod(String methodName);
}
