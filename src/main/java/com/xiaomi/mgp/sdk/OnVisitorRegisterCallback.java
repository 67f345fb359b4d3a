package com.xiaomi.mgp.sdk;

/**
 * 游客登录后，由接入方告知游客注册结果及游客标识
 */
public interface OnVisitorRegisterCallback {

    /**
     * visitorKey identifies the visitor the game registered.
     */
    void OnVisitorRegisterFinished(boolean success, String visitorKey);
}
