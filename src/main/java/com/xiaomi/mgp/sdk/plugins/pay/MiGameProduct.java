/*
 * Fields are set once by the constructor and read through getters only, so an instance never
 * changes. price stays as unparsed text.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * 渠道商店查询到的商品
 */
public class MiGameProduct {

    private String productId;
    private String title;
    private String price;

    public MiGameProduct(String productId, String title, String price) {
        this.productId = productId;
        this.title = title;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
