package com.xiaomi.mgp.sdk;

/**
 * 游客关联账号后，由接入方告知关联结果
 */
public interface OnVisitorLinkCallback {

    /**
     * cpUserId is the game's user id after the link.
     */
    void onVisitorLinkFinished(boolean result, String cpUserId);
}
