package com.peldadex.sdk;

import java.util.List;

/**
 * 支付插件: what PeldaDexPay forwards to. isSupportMethod tells whether payCustom is offered.
 */
public interface IPay {

    void pay(PayParams data);

    void payCustom(PayParams data, String type);

    void fetchProducts(List<String> products);

    boolean isSupportMethod(String methodName);
}
