package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * 一次支付的结果：订单号与渠道返回的支付数据
 */
public class MiGamePurchase {

    private String orderId;
    private String purchaseData;

    public MiGamePurchase(String orderId, String purchaseData) {
        this.orderId = orderId;
        this.purchaseData = purchaseData;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }
}
