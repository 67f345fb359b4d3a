package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * 一次支付的结果；PayProxy 的支付结果回调带上它（现有调用处均传 null）
 */
public class MiGamePurchase {
}
