package com.peldadex.sdk;

/**
 * 商品: handed to the game, by product id, with the fetch-products result.
 */
public class PeldaDexProduct {

    private String productId;
    private String title;
    private String price;

    public PeldaDexProduct(String productId, String title, String price) {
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

    /** The price as the store shows it; null where the store lists none. */
    public String getPrice() {
        return price;
    }
}
