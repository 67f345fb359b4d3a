/*
 * Process-wide payment coordinator that holds the payment plugins keyed by channel id and drives
 * one purchase from order creation to result delivery. Until init swaps in the configured plugins,
 * the map is empty and pay only logs. A purchase goes pay, payChannel, server order creation, the
 * plugin's pay call, then receipt validation for channel 1 or a server order query for other
 * channels, and finally deliverPurchaseResult plus a toast. A shared waiting dialog stays up
 * across these steps, and orderQueue holds the order in flight.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.pay.OnPurchasePayCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProxy {
    private static PayProxy mInstance;

    /**
     * Maps channel id to plugin. It starts empty and is replaced wholesale by init.
     */
    private Map<Integer, IPay> payMap = new HashMap<>();
    /**
     * Holds the in-flight order per channel. startPayment adds the entry, and the cancel, failure,
     * validation and query callbacks clear the whole map.
     */
    private HashMap<Integer, MiGameOrder> orderQueue = new HashMap<>();
    /**
     * Created on the first showLoading and reused for later payments.
     */
    private WaitingFragment waitingFragment;

    /**
     * Creates the single instance lazily. The second null check inside the lock means two racing
     * first calls build only one instance.
     */
    public static PayProxy getInstance() {
        if (mInstance == null) {
            synchronized (PayProxy.class) {
                if (mInstance == null) {
                    mInstance = new PayProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each plugin gets the SDK's context and the shared configuration. Calling init again replaces
     * payMap and initialises the new set.
     */
    public void init() {
        payMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
        SDKConfigurations configurations = MiGameSdk.getInstance().getSdkConfigurations();

        for (Map.Entry<Integer, IPay> stringIPayEntry :
                payMap.entrySet()) {
            stringIPayEntry.getValue().init(MiGameSdk.getInstance().getContext(), configurations);
            Log.d("MiGameSDK", "PayProxy call init --->" + stringIPayEntry.getValue());
        }
    }

    /**
     * Every activity result goes to all plugins regardless of request code, so filtering is left
     * to each plugin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "PayProxy onActivityResult -->" + requestCode);
        for (Map.Entry<Integer, IPay> stringIPayEntry : payMap.entrySet()) {
            stringIPayEntry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An empty plugin map or a null order only logs. With exactly one channel, the order goes
     * straight to payChannel under that channel's key. With two or more, PurchaseActivity is
     * opened with the purchase-pay view key and the order as EXTRA_ORDER_DATA.
     */
    public void pay(Activity context, final MiGameOrder order) {
        if (payMap.isEmpty()) {
            Log.e("MiGameSDK", "there is no payment,please check your properties");
            return;
        }
        if (order == null) {
            Log.e("MiGameSDK", "order can not be null,please check");
            return;
        }
        if (payMap.size() == 1) {
            payChannel(context, payMap.keySet().iterator().next(), order);
        } else {
            Intent intent = new Intent(context, PurchaseActivity.class);
            intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_PURCHASE_PAY_VIEW);
            intent.putExtra("EXTRA_ORDER_DATA", order);
            context.startActivity(intent);
        }
    }


    /**
     * The channel must exist in payMap and order must be non-null; otherwise the method logs and
     * returns before any dialog is shown. On success, the server's fields are copied onto the
     * caller's own order object, which startPayment then hands to the plugin.
     */
    public void payChannel(final Activity activity, final int channelId, final MiGameOrder order) {
        if (payMap.isEmpty()) {
            Log.d("MiGameSDK", "there is no payment,please check your properties");
            return;
        }
        if (!payMap.containsKey(channelId) || order == null) {
            Log.d("MiGameSDK", "params error,please check your channelId or order");
            return;
        }

        // The dialog is shown before the order is created. A failed order and the cancel, failure
        // and result callbacks of startPayment dismiss it.
        showLoading(activity, channelId);
        PayDataManager.getInstance().createOrder(channelId, order, new PayDataManager.OnCreateOrderListener() {
            @Override
            public void onCreateOrderSuccess(int channelId, JSONObject data, String message) {
                // optString and optLong return an empty string and 0 for missing fields, so a
                // sparse response still proceeds to payment.
                order.setOrderId(data.optString("orderId"));
                order.setCreatetime(data.optLong("createtime"));
                order.setExtension(data.optString("extension"));
                order.setChannelId(channelId);

                // Each outcome is delivered to the SDK with the order id just assigned, followed
                // by a short toast. The purchase argument is not read.
                startPayment(channelId, order, new OnPurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(int channelId, int code, int subCode, MiGamePurchase purchase) {
                        deliverPurchaseResult(channelId, code, subCode, order.getOrderId());
                        Toast.makeText(MiGameSdk.getInstance().getContext(),
                                ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_success"), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onPurchaseCancel(int channelId, int code, int subCode) {
                        deliverPurchaseResult(channelId, code, subCode, order.getOrderId());
                        Toast.makeText(MiGameSdk.getInstance().getContext(),
                                ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_cancel"), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onPurchaseFailed(int channelId, int code, int subCode) {
                        deliverPurchaseResult(channelId, code, subCode, order.getOrderId());
                        // Sub-code 510050 gets its own message resource instead of the generic
                        // failure text.
                        if (subCode == 510050) {
                            Toast.makeText(MiGameSdk.getInstance().getContext(),
                                    ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(MiGameSdk.getInstance().getContext(),
                                    ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_failed"), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }

            @Override
            public void onCreateOrderFailed(int channelId, String errorMsg) {
                dismissLoading();
                // Reported as code 52002 with sub-code 510048 and no order id, since none was
                // assigned.
                deliverPurchaseResult(channelId, 52002, 510048, null);

                Toast.makeText(MiGameSdk.getInstance().getContext(),
                        ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_failed"), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Always queries through the plugin stored under channel id 1. The SDK gets 52011 with the
     * product map on success, and 520012 with null on failure.
     */
    public void queryProducts(List<String> productIds) {
        payMap.get(1).queryProducts(MiGameSdk.getInstance().getContext(),
                productIds, new OnQueryProductsListener() {
                    @Override
                    public void onQueryProductsSuccess(int channelId, Map<String, MiGameProduct> products) {
                        MiGameSdk.getInstance().onQueryProductsCompleted(52011, products);
                    }

                    @Override
                    public void onQueryProductsFailed(int channelId, String message) {
                        MiGameSdk.getInstance().onQueryProductsCompleted(520012, null);
                    }
                });
    }

    /**
     * Records order as the in-flight order for its channel, replacing any earlier one, and calls
     * that channel's plugin. Cancel and failure become codes 52003 and 52002, with the plugin's
     * code as the sub-code. Success moves on to verification, and the dialog stays up until
     * verification ends.
     */
    public void startPayment(final int channelId, final MiGameOrder order, final OnPurchaseListener listener) {
        if (payMap.isEmpty()) {
            return;
        }
        orderQueue.put(channelId, order);
        payMap.get(channelId).pay(MiGameSdk.getInstance().getContext(), order, new OnPurchasePayCallback() {
            @Override
            public void onPaymentSuccess(int channelId, JSONObject data, String message) {
                // For channel 1, the payment data is recorded as a success under its orderId. A
                // JSONException while reading orderId skips only the record; validation still
                // runs.
                if (channelId == 1) {
                    try {
                        String orderId = data.getString("orderId");
                        PayDataManager.getInstance().recordPaySuccess(orderId, channelId, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    validatePaymentReceipt(channelId, order, data, listener);
                } else {
                    // Other channels confirm the payment by asking the server for the state of the
                    // order's id.
                    queryOrderState(channelId, order, listener);
                }
            }

            @Override
            public void onPaymentCancel(int channelId, int code, String data) {
                dismissLoading();
                orderQueue.clear();
                listener.onPurchaseCancel(channelId, 52003, code);
            }

            @Override
            public void onPaymentFailed(int channelId, int code, String message) {
                dismissLoading();
                orderQueue.clear();
                listener.onPurchaseFailed(channelId, 52002, code);

            }
        });
    }

    /**
     * Closes the dialog and clears orderQueue whatever the outcome. Only resultCode 510057 counts
     * as success and is reported as 52001. Any other value becomes a 52002 failure that carries
     * the resultCode as its sub-code.
     */
    private void validatePaymentReceipt(int channelId, final MiGameOrder order, JSONObject paymentReceipt, final OnPurchaseListener listener) {
        PayDataManager.getInstance().validateReceipt(channelId, paymentReceipt, new PayDataManager.OnValidateReceiptListener() {
            @Override
            public void onValidateReceiptFinished(int channelId, int resultCode, String message) {
                dismissLoading();
                orderQueue.clear();
                if (resultCode != 510057) {
                    listener.onPurchaseFailed(channelId, 52002, resultCode);
                } else {
                    listener.onPurchaseSuccess(channelId, 52001, resultCode, null);
                }
            }
        });
    }

    /**
     * Takes the first key of orderQueue as the channel and asks the server for that order's state.
     * The SDK receives the server's resultCode as the code and 510055 as the sub-code. An empty
     * queue, as after a payment's callbacks have cleared it, only logs.
     */
    public void queryOrder() {
        if (orderQueue.isEmpty()) {
            Log.e("MiGameSDK", "the current orderQueue is empty");
            return;
        }
        int channelId = orderQueue.keySet().iterator().next();
        final MiGameOrder order = orderQueue.get(channelId);
        PayDataManager.getInstance().queryOrder(channelId, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(int channelId, int resultCode, String orderId, String message) {
                orderQueue.clear();
                if (resultCode != 510054) {
                    deliverPurchaseResult(channelId, resultCode, 510055, orderId);

                } else {
                    deliverPurchaseResult(channelId, resultCode, 510055, orderId);
                }
            }
        });
    }

    /**
     * Runs the same server query as queryOrder, but reports to listener. 510054 means success with
     * 52001; anything else is a 52002 failure with resultCode as the sub-code.
     */
    public void queryOrderState(final int channelId, MiGameOrder order, final OnPurchaseListener listener) {
        PayDataManager.getInstance().queryOrder(channelId, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(int channelId, int resultCode, String orderId, String message) {
                dismissLoading();
                orderQueue.clear();
                if (resultCode != 510054) {
                    listener.onPurchaseFailed(channelId, 52002, resultCode);
                } else {
                    listener.onPurchaseSuccess(channelId, 52001, resultCode, null);
                }
            }
        });
    }

    /**
     * Single exit to the SDK for purchase results. orderId is null when order creation failed.
     */
    public void deliverPurchaseResult(int channelId, int code, int subCode, String orderId) {
        MiGameSdk.getInstance().onEnterPurchaseCompleted(channelId, code, subCode, orderId);
    }

    /**
     * Because the fragment is reused, its arguments are replaced with this channel id and the
     * paying text before it is added under the tag waiting. commitAllowingStateLoss lets the
     * commit go through even after the activity has saved its state.
     */
    private void showLoading(Activity context, int channelId) {
        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putString("desc", ResourceHelper.getString(context, "migame_pay_paying"));
        if (waitingFragment == null) {
            waitingFragment = new WaitingFragment();
            waitingFragment.setCancelable(false);
        }
        waitingFragment.setArguments(bundle);
        FragmentTransaction transaction = context.getFragmentManager().beginTransaction();
        transaction.add(waitingFragment, "waiting");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing if no dialog has been created yet. Allowing state loss avoids an exception when
     * the activity's state is already saved.
     */
    private void dismissLoading() {
        if (waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }
    }

    public interface OnQueryProductsListener {
        void onQueryProductsSuccess(int channelId, Map<String, MiGameProduct> products);

        void onQueryProductsFailed(int channelId, String message);
    }

    /**
     * result carries the top-level code chosen in this class (52001, 52002 or 52003), and code
     * carries the plugin or server code beneath it. purchase is null on every path here.
     */
    public interface OnPurchaseListener {
        void onPurchaseSuccess(int channelId, int result, int code, MiGamePurchase purchase);

        void onPurchaseCancel(int channelId, int result, int code);

        void onPurchaseFailed(int channelId, int result, int code);
    }
}
