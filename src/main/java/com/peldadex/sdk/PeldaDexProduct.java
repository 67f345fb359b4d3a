package com.peldadex.sdk;

/**
 * 商品: handed to the game, by product id, with the fetch-products result.
 */
public class PeldaDexProduct {
}
