package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IPay;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.verify.PeldaDexProxy;
import com.peldadex.sdk.verify.UOrder;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay plugin of the osdk channel. A payment gets its order from the PeldaDex server, then
 * the channel SDK pays it (real name, purchase limits, the pay channel screen); the channel's
 * result, which UserProxy takes, completes it on the PeldaDex server. Product queries go to the
 * channel's store.
 */
public class PayProxy implements IPay {

    /** Pays on the pay channel picked on the channel's screen. */
    @Override
    public void pay(PayParams data) {
        pay(data, -1);
    }

    /** Pays on the pay channel the type names by its id (e.g. "1" the store), else as pay does. */
    @Override
    public void payCustom(PayParams data, String type) {
        pay(data, type != null && type.matches("\\d+") ? Integer.parseInt(type) : -1);
    }

    @Override
    public void fetchProducts(List<String> products) {
        queryProducts(products);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "payCustom".equals(methodName);
    }

    private void pay(final PayParams data, final int payChannel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UOrder order = PeldaDexProxy.getOrder(data);
                PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (order == null) {
                            Log.e("PeldaDexSDK", "get order failed");
                            PeldaDexSDK.getInstance().onResult(11, "get order failed");
                            return;
                        }
                        data.setOrderID(order.getOrder());
                        int money = new BigDecimal(Double.toString(data.getPrice()))
                                .multiply(new BigDecimal(Integer.toString(100))).intValue();
                        MiGameOrder miGameOrder = new MiGameOrder(data.getProductId(), data.getProductName(),
                                data.getProductDesc(), String.valueOf(money), data.getCurrencyType(),
                                order.getOrder(), order.getExtension());
                        miGameOrder.setChannelId(payChannel);
                        MiGameSdk.getInstance().pay(PeldaDexSDK.getInstance().getContext(), miGameOrder);
                    }
                });
            }
        }).start();
    }

    static void queryProducts(List<String> productIds) {
        com.xiaomi.mgp.sdk.presenter.PayProxy.getInstance().queryProducts(productIds);
    }

    /** 52001 paid: completed on the PeldaDex server (payData is the channel's order); 52003 cancelled. */
    static void onPayCompleted(int code, final String payData) {
        if (code == 52003) {
            PeldaDexSDK.getInstance().onResult(33, "pay cancel");
        } else if (code != 52001) {
            PeldaDexSDK.getInstance().onResult(11, String.valueOf(code));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PayParams params = PeldaDexPay.getInstance().getCurrPayParams();
                    params.setChannelOrderID(payData);
                    Log.d("PeldaDexSDK", "completePay " + PeldaDexProxy.completePay(params));
                    PeldaDexSDK.getInstance().onResult(10, "pay success");
                }
            }).start();
        }
    }

    static void onProductsCompleted(int code, Map<String, MiGameProduct> products) {
        Map<String, PeldaDexProduct> result = null;
        if (products != null) {
            result = new LinkedHashMap<String, PeldaDexProduct>();
            for (MiGameProduct product : products.values()) {
                result.put(product.getProductId(),
                        new PeldaDexProduct(product.getProductId(), product.getTitle(), product.getPrice()));
            }
        }
        PeldaDexSDK.getInstance().onFetchProductCallback(code, result);
    }
}
