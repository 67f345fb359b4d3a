package com.peldadex.sdk;

/**
 * 订单: handed to the game with recharge and single-pay results.
 */
public class PeldaDexOrder {
}
