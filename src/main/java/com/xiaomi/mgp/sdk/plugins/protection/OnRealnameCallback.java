/*
 * Two outcomes without arguments, so the caller learns only pass or fail, with no reason or code.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

/**
 * 实名制检测结果
 */
public interface OnRealnameCallback {

    void onRealnameSuccess();

    void onRealnameFailed();
}
