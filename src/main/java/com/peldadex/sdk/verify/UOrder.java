package com.peldadex.sdk.verify;

/**
 * The order the PeldaDex server made for a payment.
 */
public class UOrder {

    private String order;
    private String extension;

    public UOrder(String orderID, String extension) {
        this.order = orderID;
        this.extension = extension;
    }

    public String getOrder() {
        return order;
    }

    public String getExtension() {
        return extension;
    }
}
