/*
 * Wraps the SDK's payment server calls and a local store of paid orders behind one shared
 * instance. Most network methods build or take a JSON body, add the app id, channel, timestamp and
 * nonce, sign it with SignUtils.encStr, post it through HttpSender.sendSynPost and pass the
 * outcome to a listener. Receipt validation feeds back into the local store: a confirmed receipt
 * deletes the saved paid-order record, and any other outcome updates its try count instead.
 * autoSendPaySuccessRecord replays each stored record through validateReceipt, so records saved by
 * recordPaySuccess get another validation attempt on every call.
 */
package com.xiaomi.mgp.sdk.manager;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.listener.PurchaseLimitsListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDataManager {

    /**
     * Lazily created single instance, set only inside getInstance.
     */
    private static PayDataManager mInstance;

    public static PayDataManager getInstance() {
        // The outer null test skips the lock once the instance exists; the inner test, under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (PayDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PayDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取支付限制数据
     */
    public void fetchPurchaseLimits(JSONObject post, final PurchaseLimitsListener limitsListener) {
        // The body is sent exactly as the caller built it; nothing is added or signed here.
        HttpSender.sendSynPost(UrlPath.getInstance().queryPurchaseLimits(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                Log.d("MiGameSDK", "支付限制数据请求成功 -->" + result.toString());
                // optBoolean gives false when allowPay is absent or not a boolean, so a response
                // without the flag is reported as payment not allowed.
                limitsListener.onFetchPurchaseLimitsSuccess(result.optBoolean("allowPay"), result, msg);
            }

            @Override
            public void onFailed(int code, String error) {
                Log.d("MiGameSDK", "支付限制数据请求失败 -->" + error);
                limitsListener.onFetchPurchaseLimitsFailed(code, error);
            }
        });
    }

    /**
     * Both callbacks receive the channel id the order was created for, so one listener can tell
     * apart orders made on different channels.
     */
    public interface OnCreateOrderListener {
        void onCreateOrderSuccess(int channelId, JSONObject result, String msg);

        void onCreateOrderFailed(int channelId, String error);
    }

    /**
     * 创建订单
     */
    public void createOrder(int channelId, MiGameOrder order, final OnCreateOrderListener listener) {
        // The anonymous listener below reports this captured copy, not anything read from the
        // response.
        final int channel = channelId;
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        // Falls back to 0 when no user id is saved; clearUserData also writes 0, so a logged-out
        // user sends 0.
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        JSONObject post = new JSONObject();
        JSONObject extension = new JSONObject();
        try {
            post.put("appid", appid);
            post.put("channelId", channelId);
            post.put("userId", userId);
            post.put("productId", order.getProductId());
            post.put("productName", order.getProductName());
            post.put("productDesc", order.getProductDesc());
            post.put("money", order.getMoney());
            post.put("currencyType", order.getCurrencyType());
            post.put("cpOrderId", order.getCpOrderId());
            post.put("cpTransparent", order.getCpTransparent());
            post.put("timestamp", StampUtils.timestamp());
            // The nonce is produced by StampUtils.randstamp from the create-order URL.
            post.put("nonce", StampUtils.randstamp(UrlPath.getInstance().createOrder()));
            post.put("extension", extension);
            // Signing runs after every field, including the empty extension object, has been put,
            // so it sees the complete body.
            SignUtils.encStr(post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().createOrder(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                listener.onCreateOrderSuccess(channel, result, msg);
            }

            @Override
            public void onFailed(int code, String error) {
                listener.onCreateOrderFailed(channel, error);
            }
        });
    }

    /**
     * errorCode is 510057 when the request succeeds and 510058 when it fails; the server's own
     * code is not passed on.
     */
    public interface OnValidateReceiptListener {
        void onValidateReceiptFinished(int channelId, int errorCode, String errorMsg);
    }

    /**
     * 校验订单支付结果
     */
    public void validateReceipt(final int channelId, JSONObject post, final OnValidateReceiptListener listener) {
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        try {
            // Works on a copy made through the string form, so the added fields do not change the
            // caller's object; post itself is read again below for orderId.
            JSONObject json = new JSONObject(post.toString());
            json.put("appid", appid);
            json.put("channelId", channelId);
            json.put("timestamp", StampUtils.timestamp());
            json.put("nonce", StampUtils.randstamp(UrlPath.getInstance().validateReceipt()));
            SignUtils.encStr(json);
            String orderId = null;
            // getString throws when orderId is missing; the exception is caught and finalOrderId
            // stays null, and that null is then handed to the record store calls.
            try { orderId = post.getString("orderId"); } catch (JSONException e) { e.printStackTrace(); }
            final String finalOrderId = orderId;
            HttpSender.sendSynPost(UrlPath.getInstance().validateReceipt(), json, new HttpListener() {
                @Override
                public void onSuccess(int code, JSONObject result, String msg) {
                    Log.d("MiGameSDK", "PayDataManager - validateReceipt -->" + result);
                    try {
                        // Server code 1 marks a confirmed receipt; any other code on a successful
                        // response counts as a failed check.
                        if (code == 1) {
                            // 订单校验成功，则删除掉未确认(或校验) 的订单
                            PayDataManager.getInstance().deletePaySuccessRecordByOrderid(finalOrderId);
                        } else {
                            // 订单校验失败，则更新校验次数
                            PayDataManager.getInstance().autoRemovePaySuccessRecord(finalOrderId);
                        }
                    } catch (Exception e) { e.printStackTrace();}
                    // Called after the store update and whatever code was, so 510057 means the
                    // request completed, not that the receipt passed.
                    listener.onValidateReceiptFinished(channelId, 510057, "validate receipt success");
                }

                @Override
                public void onFailed(int code, String error) {
                    try {
                        // 订单校验失败，则需要更新订单校验次数
                        PayDataManager.getInstance().autoRemovePaySuccessRecord(finalOrderId);
                    } catch (Exception e) { e.printStackTrace();}
                    listener.onValidateReceiptFinished(channelId, 510058, "validate receipt failed");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnQueryOrderListener {
        void onQueryOrderFinished(int channelId, int errorCode, String orderId, String errorMsg);
    }

    /**
     * 订单结果查询，结果通过回调返回
     */
    public void queryOrder(final int channelId, final String orderId, final OnQueryOrderListener listener) {
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        JSONObject post = new JSONObject();
        try {
            post.put("appid", appid);
            post.put("userId", userId);
            post.put("orderId", orderId);
            post.put("channelId", channelId);
            post.put("timestamp", StampUtils.timestamp());
            post.put("nonce", StampUtils.randstamp(UrlPath.getInstance().queryOrder()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signing sits outside the try, so it still runs on a partly filled body if a put failed.
        SignUtils.encStr(post);
        HttpSender.sendSynPost(UrlPath.getInstance().queryOrder(), post, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                // Per the code comment, state 3 is success; any other value, including a missing
                // state (optInt gives 0), is reported as unknown.
                int state = result.optInt("state"); // 订单状态，3 表示成功
                // These shadow the parameters: the success path reports channelId and orderId
                // taken from the response (0 and "" when absent), while onFailed reports the
                // values passed in.
                int channelId = result.optInt("channelId");
                String orderId = result.optString("orderId");
                if (state == 3) {
                    //成功
                    if (listener != null) {
                        listener.onQueryOrderFinished(channelId, 510054, orderId, "[success]");
                    }
                } else {
                    //未知
                    if (listener != null) {
                        listener.onQueryOrderFinished(channelId, 510056, orderId, "[unknown]");
                    }
                }
            }

            @Override
            public void onFailed(int code, String error) {
                if (listener != null) {
                    listener.onQueryOrderFinished(channelId, 510055, orderId, "[failed]");
                }
            }
        });
    }

    /**
     * 记录支付成功订单数据
     */
    public void recordPaySuccess(String orderId, int channelId, JSONObject postJson) {
        DBManagerOperation.recordPaySuccess(orderId, channelId, postJson);
    }

    /**
     * 删除支付成功确认订单数据
     */
    public void deletePaySuccessRecordByOrderid(String orderId) {
        DBManagerOperation.deletePaySuccessRecordByOrderid(orderId);
    }

    /**
     * 服务端校验失败后，更新该订单记录的校验次数
     */
    private void autoRemovePaySuccessRecord(String orderId) {
        // Does not delete the record; it hands the order id to the store's try-count update.
        DBManagerOperation.updatePaySuccessRecordTryCount(orderId);
    }

    /**
     * 轮询支付成功需要服务端校验的订单数据，逐条发送至服务端校验
     */
    public void autoSendPaySuccessRecord() {
        // Each row maps column names to string values; channel_id must parse as an int and
        // post_json as a JSON object.
        List<Map<String, String>> data = DBManagerOperation.queryAllSendPaySuccessRecord();
        for (Map<String, String> map : data) {
            String channelId = map.get("channel_id");
            String json = map.get("post_json");
            String orderId = map.get("order_id");
            // The try is per row: a bad channel_id or unparsable post_json is logged and skipped,
            // and the remaining rows are still sent.
            try {
                // The listener is empty, so the only effect of each call is the record deletion or
                // try-count update inside validateReceipt.
                validateReceipt(Integer.parseInt(channelId), new JSONObject(json), new OnValidateReceiptListener() {
                    @Override
                    public void onValidateReceiptFinished(int channelId, int errorCode, String errorMsg) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存已创建订单记录
     */
    public void saveOrderCreated(String orderId, int channelId) {
        DBManagerOperation.saveOrderCreated(orderId, channelId);
    }

    /**
     * 更新订单状态
     */
    public void updateOrderRecord(String orderId, int status) {
        DBManagerOperation.updateOrderRecord(orderId, status);
    }

    /**
     * 删除订单表数据
     */
    public void deleteOrderRecord(String orderId) {
        DBManagerOperation.deleteOrderRecord(orderId);
    }
}
