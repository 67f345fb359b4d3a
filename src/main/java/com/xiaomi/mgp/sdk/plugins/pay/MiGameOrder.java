/*
 * Holds one payment order. The product, amount, currency and the cp order fields are fixed by the
 * constructor and have no setters. orderId, createtime, extension and channelId are filled in
 * afterwards through setters. WXPayPlugin reads extension as JSON to find the prepayId it sends.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import java.io.Serializable;

/**
 * 支付订单；金额以分为单位的文本。选择支付渠道时经由 Intent 传递，故可序列化。
 * channelId 为 -1 表示尚未选定支付渠道。
 */
public class MiGameOrder implements Serializable {

    private String productId;
    private String productName;
    private String productDesc;
    private String money;
    private String currencyType;
    private String cpOrderId;
    private String cpTransparent;
    private String orderId;
    private long createtime;
    /**
     * JSON text. WXPayPlugin.pay parses it and takes prepayId. Text that is not valid JSON, or has
     * no prepayId key, leaves the request with an empty prepayId.
     */
    private String extension;
    private int channelId = -1;

    /**
     * Every value is stored as given, with no checks, and money is kept as text rather than
     * parsed. Nulls are allowed here but surface later, for example in extension parsing.
     */
    public MiGameOrder(String productId, String productName, String productDesc, String money,
                       String currencyType, String cpOrderId, String cpTransparent) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.money = money;
        this.currencyType = currencyType;
        this.cpOrderId = cpOrderId;
        this.cpTransparent = cpTransparent;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getMoney() {
        return money;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpTransparent() {
        return cpTransparent;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Any int is accepted. Channel ids in use here include 1, 2 and 100, which PluginsUtil maps to
     * names.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
